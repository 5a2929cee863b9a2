/*
 * A wizard that creates a database transaction file. The first page picks a name and location
 * inside the Database module folder, and the second picks a connection profile that is written
 * into props. Finishing is allowed only when a profile name is set. performFinish resolves that
 * name through ProfileManager, initializes props from the profile and creates the file. A clone of
 * props is kept in a static field so the next wizard instance starts from the last used settings.
 */
package com.zaltenex.db.editor;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.project.ModuleFolder;
import com.zaltenex.project.NewWizard;
import com.zaltenex.project.NewWizardPage;
import com.galvedor.prop.Atom;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class NewDBTransactionWizard extends NewWizard
{
	public final static String WIZARD_ID = NewDBTransactionWizard.class.getName();
	private final EditorDatabaseProps props;
	private NewDBTransactionWizardPage2 page2;
	/**
	 * Shared by all instances; it holds the copy taken before initialize, so later wizards start
	 * from the chosen profile name.
	 */
	private static EditorDatabaseProps lastSavedProps;
	
	public NewDBTransactionWizard()
	{
		super("New Database Transaction", PluginActivator.getIcon("large/new_transaction.png"));
		// Cloned so edits in this wizard leave the remembered copy unchanged.
		props = lastSavedProps != null ? lastSavedProps.clone() : new EditorDatabaseProps(Atom.DATA_CONTAINER);
	}
	
	public EditorDatabaseProps getEditorDatabaseProps()
	{
		return props;
	}
	
	@Override
	public void addPages()
	{
		ModuleFolder moduleFolder = model.getModuleFolder(PluginActivator.DIRECTORY_NAME);
		// Without the module folder, the wizard shell is disposed, a message is shown on its
		// parent and no pages are added.
		if (moduleFolder == null)
		{
			Shell parent = getShell();
			Shell shell = (Shell) parent.getParent();
			parent.dispose();
			MessageDialog.openInformation(shell, "New Database Transaction", "Module project is not configured for the Database plug-in.");
			return;
		}
		
		addPage(new NewWizardPage(this, WIZARD_ID+".page1", "New Database Transaction", "Enter Transaction name and select location.", moduleFolder, moduleFolder.getContainer(), true));
		addPage(page2 = new NewDBTransactionWizardPage2(props));
	}
	
	@Override
	public boolean canFinish()
	{
		final String connectionProfileName = props.getConnectionProfileName();
		// Requires both pages complete and a non-empty profile name in props.
		return super.canFinish() && connectionProfileName != null && !connectionProfileName.isEmpty();
	}
	
	@Override
	public boolean performFinish()
	{
		final String connectionProfileName = props.getConnectionProfileName();
		if (connectionProfileName == null || connectionProfileName.isEmpty())
			return false;

		IConnectionProfile profile = null;
		try
		{
			// A NullPointerException from the lookup is treated the same as an unknown profile.
			profile = ProfileManager.getInstance().getProfileByName(connectionProfileName);
		}
		catch (NullPointerException e)
		{
			// handled below
		}
		if (profile == null)
			return false;

		props.setConnectionProfileName(connectionProfileName);
		// The copy is taken before initialize, so the remembered props hold the user's choices but
		// no profile-derived data.
		lastSavedProps = props.clone();
		props.initialize(profile, 0, "");
		
		// Finishing succeeds only when createNewFile returns a file.
		return createNewFile(props) != null;
	}
}
