package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.swt.LineWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Connection profile chooser dialog. 
 *
 */
public class ConnectionProfileDialog
	extends Dialog
{
	/** Application UI metrics */
	private final ApplicationUI appUI = ApplicationUI.getInstance();

	/** The dialog shell */
	private Shell shell;

	/** The OK button */
	private Button okButton;

	/** The initial profile name */
	private String profileName;

	/** The selected profile name */
	private String selectedProfile;
	
	/**
	 * Constructs a new dialog instance with the specified profile.
	 *
	 * @param parent the parent shell of the dialog
	 * @param profileName the initial profile name or null
	 */
	public ConnectionProfileDialog(Shell parent, String profileName) {
		// The title is set before buildUi, which copies it into the shell.
		super(parent, SWT.NONE);
		this.profileName = profileName;
		setText("Connection profile chooser");												// shell title
	}

	/**
	 * Opens the dialog and returns the selected profile when the user clicks OK.
	 *
	 * @return the selected profile or null
	 */
	public String open() {
		// The shell exists only after buildUi, and open must build it on each call.
		buildUi();

		shell.open();																		// open the dialog
		shell.layout();																		// set the layout

		Display display = getParent().getDisplay();											// get event loop
		// Blocks the caller in a nested event loop until accept or Cancel disposes the shell.
		// Closing the shell from its trim also ends the loop.
		while (!shell.isDisposed()) {														// run until the dialog is disposed ...
			if (!display.readAndDispatch()) {												// process events
				display.sleep();
			}
		}
		// Stays null unless accept ran, so Cancel and closing the shell both return null.
		return selectedProfile;
	}

	/**
	 * Build the user interface.
	 */
	private void buildUi() {
		// Create the parent layout for the dialog shell (topmost component)
		{
			final GridLayout shellLayout = new GridLayout(1, true);							// 1 column
			shellLayout.verticalSpacing = 0;
			shellLayout.horizontalSpacing = 0;
			shellLayout.marginHeight = 0;
			shellLayout.marginWidth = 0;

			final int style = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL;
			shell = new Shell(getParent(), style);
			shell.setText(getText());
			shell.setImage(PluginApplicationUI.getInstance().getImage("connection_profiles.gif"));
			shell.setLayout(shellLayout);
		}
		final int s10 = appUI.s10();														// the "normal" margin

		// Create the Connection profile chooser
		{
			// The chooser can report a profile change while it is being built. That happens before
			// okButton exists, which is why onProfileChanged checks okButton for null.
			final ConnectionProfileChooser chooser = new ConnectionProfileChooser(shell, s10, s10, profileName, profileName->onProfileChanged(profileName), ()->accept());
			chooser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));			// no indent and fill

			// Replaces the caller's initial name with the chooser's actual selection, which may be
			// null.
			profileName = chooser.getSelectedProfileName();									// get initial profile name
		}
		
		// Create the separator line
		{
			new LineWidget(shell, true, 0, 1).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		// Create the Button bar controls
		{
			final GridLayout layout = new GridLayout(2, true);								// 2 columns
			layout.marginBottom = s10;
			layout.marginTop = s10;
			layout.verticalSpacing = 0;
			layout.marginHeight = 0;
			layout.marginRight = appUI.s5();

			final Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			composite.setLayout(layout);
			
			GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false) ;				// fill horizontally
			data.widthHint = appUI.cx(80);													// min width for buttons
			okButton = new Button(composite, SWT.PUSH);
			okButton.setLayoutData(data);
			okButton.setText("OK");
			// OK is enabled only while a profile is selected.
			okButton.setEnabled(profileName != null);										// initial enable state
			okButton.addListener(SWT.Selection, event->accept());							// default accept if user clicks OK
			shell.setDefaultButton(okButton);												// set default button to the "OK" button

			Button cancel = new Button(composite, SWT.PUSH);
			cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			cancel.setText("Cancel");
			cancel.addListener(SWT.Selection, event->{ shell.dispose(); });					// close without a selection if user clicks Cancel
		}

		// Set the initial dialog size
		{
		    // The width is clamped to between cx(400) and cx(600). For example, a preferred width
		    // of 350 becomes cx(400). The height is clamped to between cx(400) and cx(800).
		    final Point point = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);				// preferred dialog size
		    shell.setSize(
		    		Math.min(appUI.cx(600), Math.max(appUI.cx(400), point.x)),				// min width is 400 and max width is 600
		    		Math.min(Math.max(point.y, appUI.cx(400)), appUI.cx(800)));				// min height is 400 and max height is 800
		    Activator.centerDialog(shell);													// center within parent
		}

	}

	/**
	 * Profile changed to the specified profile.
	 *
	 * @param profileName the selected profile name
	 */
	private void onProfileChanged(String profileName) {
		this.profileName = profileName;
		// okButton is still null when the chooser calls this during construction.
		if (okButton != null) {
			okButton.setEnabled(profileName != null);
		}
	}

	/**
	 * Accept the selected profile.
	 */
	private void accept() {
		// Setting selectedProfile before dispose lets open return it once its loop ends.
		selectedProfile = profileName;
		shell.dispose();
	}

}
