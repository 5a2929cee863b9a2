package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.prop.editor.StringPropEditor;

import java.text.ParseException;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

/** 
 * Property editor for the connection profile property.<br>
 * When the edit more button is invoked the connection profile chooser dialog will be shown. 
 */
public class ConnectionProfilePropEditor
	extends StringPropEditor
{
	/** The label that displays the selected profile name */
	private Label profileLabel;
	

	/**
	 * Creates the content of the property editor.
	 */
	protected void create() {
		createGridLayout(2, 0);
		createMoreButton("Shows the connection profile chooser dialog box");

    	// Create the label
    	{
    		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);				// fill
    		data.horizontalIndent = 2;
        	// The label serves as the editor's control and displays the profile name.
        	control = profileLabel = new Label(parent, SWT.NONE);
        	profileLabel.setLayoutData(data);
    	}
	}
		
	/**
	 * Called when the edit more button was selected. <br>
	 * Displays a connection profile chooser.
	 */
	public void onMore() {
		// The dialog returns null on Cancel, and in that case nothing changes.
		final String profileName = new ConnectionProfileDialog(shell, getCurrentInput()).open();
		if (profileName != null) {
			final DatabaseEditor controller = (DatabaseEditor)this.controller;
			final EditorDatabaseProps props = (EditorDatabaseProps)propController.getParents()[0];
			if (props == null) {
				return;
			}

			IConnectionProfile profile = null;
			try {
				// If the lookup fails or the profile does not exist, the method returns before the
				// property or the label changes.
				profile = ProfileManager.getInstance().getProfileByName(profileName);		// check if the specified profile exists
			} catch (NullPointerException ex) { }
			if (profile == null) {
				return;																		// done on error
			}
			
			// The new profile name is stored before the connection is attempted. It is kept even
			// if connecting fails below.
			setCurrentValue(profileName);
			setInput(profileName);															// update the select profile name
			
			// The current SQL is captured before the builder is re-input. The source viewer is
			// tried first, then the domain model, then the statement stored in the props.
			String sql = null;
			try {
				sql = controller.getSQLBuilder().getSourceViewer().getSQLInput();			// get the SQL statement
			} catch (Exception ex) {
				try {
					sql = controller.getSQLBuilder().getDomainModel().getSQLForExecution();	// get the SQL statement
				} catch (Exception ex2) {
					sql = props.getSQLStatement();											// last attempt, use the original SQL statement
				}
			}
			
			final SQLBuilderEditorInput input = new SQLBuilderEditorInput(profile, props.getStatementType());		// load the profile
			input.setOmitSchemaInfo(props.getOmitSchemaInfo());
			input.setInputUsageOptions(props.getInputUsageOptions());
			final CustomSQLBuilder builder = controller.getSQLBuilder();
			
			// setInput can change the dirty state, so it is saved here and passed back with the
			// restored SQL.
			final boolean isDirty = builder.isDirty();										// save dirty state so that the dirty state can be restored
			builder.setLoadOnConnection(true);
			try {
				builder.setInput(input);													// opens the input
				builder.connectIfNeeded(controller);										// initiates the connection if needed
				props.setConnectionInfo(input.getConnectionInfo());							// set connection to new values
				controller.loadConnectionProfile();
				controller.updateStatusLine();
				
				if (builder.isInputLoaded()) {
					builder.setupViews();
				}

				// Restore the original SQL string
				try {
					// A failure while restoring the SQL is ignored. It does not count as a
					// connection failure.
					builder.getSourceViewer().setSQLInput(sql, isDirty);					// set the SQL statement
				} catch (Exception ex) { }
			}
			catch (Throwable ex) {
				// Any other failure during connection or loading is shown to the user as an error.
				if (!(ex instanceof ParseException)) {										// parse exceptions are not reported
					Activator.openError(shell, "Failed database connection", "Failed to establish database connection with selected profile.", ex);
				}
			}
		}
	}

	/**
	 * Returns a tool tip for edit property button.
	 *
	 * @return a tool tip for edit property button
	 */
	protected String getToolTipText() {
		return "Select connection profile for database transaction";
	}
	
	/**
	 * Returns the selected connection profile.
	 *
	 * @return the selected connection profile
	 */
	public String getCurrentInput() {
		// Returns an empty string rather than null when the label has no text.
		final String profileName = profileLabel.getText();
		return profileName != null ? profileName : "";
	}

	/**
	 * Sets the property editor input.<br>
	 * Updates the profile name to the profile name specified.
	 *
	 * @param profileName the profile name to display
	 * @return true if successful
	 */
	protected boolean setInput(String profileName) {
		if (profileName != null) {
			// SWT labels treat a single & as a mnemonic marker, so & is doubled to display it
			// literally. A null name leaves the label unchanged.
			profileLabel.setText(profileName.replace("&", "&&"));
		}
		return true;
	}

}
