/*
 * Plugs a database connector into the host platform: on bundle start it hands the bundle context
 * to a shared property-editor setup and registers a plugin descriptor with PluginManager once.
 * That descriptor carries the file extension, icons, folder name and action-actor provider, and is
 * kept in a static field that initializeModule and getPluginDescriptor read, so start must run
 * before them. The class also adds a DB Transaction entry to File > New, sets up first-use layout
 * shortcuts and supplies connection-profile setup for server applications. A static helper creates
 * a Datatools connection profile for a Derby client database on localhost, pruning stale driver
 * instances and then registering a fresh one whose properties are reused for the profile.
 */
package com.zaltenex.db;

import com.zaltenex.Activator;
import com.zaltenex.ImageRegistry;
import com.zaltenex.db.actionactor.EditorDatabaseActionActor;
import com.zaltenex.db.editor.DatabaseEditor;
import com.zaltenex.db.editor.NewDBTransactionWizard;
import com.zaltenex.db.prop.EditorConnectionProfilesSetup;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.navigator.ActionProvider;
import com.zaltenex.plugin.IPluginInitialize;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.project.IModulePerspective;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.project.ModuleRootPropCnr;
import com.zaltenex.prop.PropertyEditorSetup;
import com.galvedor.ILog;
import com.galvedor.IPluginDescriptor;
import com.galvedor.db.server.Descriptor;
import com.galvedor.prop.PropCnr;
import com.galvedor.server.prop.IServerApplicationSetup;
import com.galvedor.server.prop.IServerApplicationSetupProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.IPropertySet;
import org.eclipse.datatools.connectivity.drivers.PropertySetImpl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * (PLUGIN CLASS) Activator class for IIZI database connector plugin
 * 
 * This plugin provides data exchange functionality with databases, based on
 * Eclipse Datatools support.
 * 
 */
public class PluginActivator extends AbstractUIPlugin implements
		IPluginInitialize, IModulePerspective, IServerApplicationSetupProvider {

	// The plugin unique id
	public static final String PLUGIN_ID = "com.zaltenex.db";

	// The directory name used for plugin metadata files
	public static final String DIRECTORY_NAME  = "db";

	// The shared instance
	private static PluginActivator instance;

	/**
	 * Set only by registerPlugin, so it stays null until start has run and initializeModule would
	 * then throw NullPointerException.
	 */
	private static PluginDescriptor pluginDescriptor;

	private static final IPluginDescriptor<?> dbDescriptor = new Descriptor();

	/**
	 * Built when the class is initialised, from the DatabaseEditor resource bundle in English; a
	 * missing bundle makes getBundle throw and the class fails to load. Its bundle context is only
	 * assigned later, in start.
	 */
	public static final PropertyEditorSetup setup = new PropertyEditorSetup(ResourceBundle.getBundle(DatabaseEditor.class.getName(), Locale.ENGLISH), DatabaseEditor.class.getClassLoader());

	
	/**
	 * The constructor
	 */
	public PluginActivator() {
		// The platform constructs the activator, and the static field keeps it reachable through
		// getInstance and getDefault until stop clears it.
		instance = this;
	}

	/**
	 * Obtain instance
	 */
	public static PluginActivator getInstance() {
		return instance;
	}

	public void start(BundleContext context) throws Exception {
		ILog.INFO(getClass(),"Starting Bundle "+context.getBundle().getSymbolicName());

		// The superclass is started first so the plugin is fully started before the setup and
		// registration use it.
		super.start(context);
		setup.assignBundleContext(context);
		registerPlugin();
	}

	
	/**
	 * Static and never reset, not even in stop, so the descriptor is registered at most once for
	 * the life of the class.
	 */
	private static boolean registered = false;
	public void registerPlugin() throws CoreException {
		if (registered)
			return;
		registered = true;

		// The folder icon is looked up afresh, while the file icon comes from the cached
		// getIDTransaction.
		PluginDescriptor p = new PluginDescriptor(this, this,"Database connector", "Connector providing data exchange with databases"
				, dbDescriptor, "com/galvedor/db/schema/properties.xml", EditorDatabaseProps.class, 
				".iiziDB", getIDTransaction(), "DB Transaction", DIRECTORY_NAME,
				getIcon("transaction_package.png"), "DB Transactions", "Database Transaction definitions");

		p.registerActionActorProvider(EditorDatabaseActionActor.ACTION_ACTOR_PROVIDER);
		PluginManager.register(p);
		// Assigned only after PluginManager.register returns; if registration throws, the field
		// stays null but registered is already true, so no retry happens.
		pluginDescriptor=p;
	}
	
	public void initializeModule(ModuleModel model) throws CoreException {
		// The result is discarded; the call is made only to obtain this plugin's module folder,
		// which needs pluginDescriptor to be set already.
		model.getModuleFolder(pluginDescriptor).getContainer();
	}


	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getInstance and getDefault return null during and after
		// shutdown.
		instance = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static PluginActivator getDefault() {
		return instance;
	}
	
	public static PluginDescriptor getPluginDescriptor() {
		return pluginDescriptor;
	}

	
	
	/**
	 * Obtain icons
	 */
	private static ImageDescriptor transactionIcon;
	
	/**
	 * Lazy cache without synchronisation: concurrent first calls may each call getIcon, and the
	 * later assignment wins; a null result is looked up again on the next call.
	 */
	public static ImageDescriptor getIDTransaction() {
		if (transactionIcon==null) {
			transactionIcon = getIcon("transaction.png");
		}
		return transactionIcon; 
	}

	public void createNewWizards(ArrayList<CommandContributionItem> items) {
		IWorkbench  wb = PlatformUI.getWorkbench();

		// Bound to the generic File > New command; the newWizardId parameter below makes it open
		// the DB transaction wizard directly.
		CommandContributionItemParameter p = new CommandContributionItemParameter(wb, null, IWorkbenchCommandConstants.FILE_NEW, CommandContributionItem.STYLE_PUSH);
		p.label = "DB Transaction";
		p.mnemonic = "D";
		p.icon = getIDTransaction();
		p.parameters = ActionProvider.createMap("newWizardId",NewDBTransactionWizard.WIZARD_ID);
		items.add(new CommandContributionItem(p));

	}

	
	/**
	 * Helper to get icon
	 */
	public static ImageDescriptor getIcon(String id) {
		// Callers such as PluginApplicationUI.getImage treat a null result as a missing image.
		return ImageRegistry.getInstance().get(PLUGIN_ID, id);
	}

	/**
	 * Plugin specific layout initialisation at first user startup 
	 */
	public void onInitialLayout(IPageLayout layout, IFolderLayout leftBelow, IFolderLayout left, IFolderLayout bottom) {
		layout.addNewWizardShortcut(NewDBTransactionWizard.WIZARD_ID);

		// The result view is docked in the bottom folder and also offered as a Show View shortcut.
		bottom.addView("org.eclipse.datatools.sqltools.result.resultView");
		layout.addShowViewShortcut("org.eclipse.datatools.sqltools.result.resultView");
	}

	public IServerApplicationSetup[] getServerApplicationSetupInstances(PropCnr propCnr) {
		// The cast means any container other than a ModuleRootPropCnr causes a ClassCastException;
		// the array always holds exactly one setup.
		return new IServerApplicationSetup[] {
				EditorConnectionProfilesSetup.createEditorConnectionProfilesSetup((ModuleRootPropCnr) propCnr),
		};
	}

	/**
	 * Utility method to setup a simple derby database connection profile
	 */
	public static boolean createDerbyConnectionProfile(String profileName, String derbyDatabase,
			boolean isCreateDatabaseRequired, String username, String password) throws ConnectionProfileException {
		// Defaults to port 1527 and keeps an existing profile of the same name, returning false in
		// that case.
		return createDerbyConnectionProfile(profileName,1527,derbyDatabase,isCreateDatabaseRequired,username,password,false);
	}
	
	/**
	 * Utility method to setup a simple derby database connection profile
	 */
	public static boolean createDerbyConnectionProfile(String profileName, int port, String derbyDatabase,
			boolean isCreateDatabaseRequired, String username, String password, boolean replaceExisting) throws ConnectionProfileException {

		ProfileManager profileManager = ProfileManager.getInstance();

		// A NullPointerException from the profile lookup is ignored
		try {
			// An existing profile with this name ends the call with false unless replaceExisting
			// is set, in which case it is deleted and recreated below.
			IConnectionProfile profile = profileManager.getProfileByName(profileName);
			if (profile != null) {
				if (replaceExisting) {
					profileManager.deleteProfile(profile);
				} else {
					return false;
				}
			}
		} catch (NullPointerException e) {
			// continue
		}
		
		//
		// Register driver instance for Derby version 10.16
		//
		String driverDir  = Activator.getJDBCDriversDir().getPath()+File.separatorChar+"derby"+File.separatorChar+"derby";
		// The file names are appended straight onto driverDir, whose last segment is "derby": with
		// drivers dir D this gives D/derby/derbyclient.jar, D/derby/derbyshared.jar and
		// D/derby/derbytools.jar, joined by the platform path separator (':' on Unix, ';' on
		// Windows).
		String driverJARs = driverDir+"client.jar"+File.pathSeparatorChar+
					driverDir+"shared.jar"+File.pathSeparatorChar+
					driverDir+"tools.jar";
		
		// Before doing anything else, make sure any previously registered Derby driver has correct driver paths
		DriverInstance[] instances = DriverManager.getInstance().getAllDriverInstances();
		for (DriverInstance instance : instances) {
		    String instanceID = instance.getId();
		    // A prefix match, so instances of this driver definition whose IDs carry extra text
		    // are also checked; any whose jar list differs from driverJARs is removed.
		    if (instanceID.startsWith("DriverDefn.org.eclipse.datatools.connectivity.db.derby102.clientDriver.Derby Client JDBC Driver")) {
		    	String jarList = instance.getJarList();
		    	if (jarList.equals(driverJARs)) {
		    		// it matches, keep this instance
		    	} else {
		    		ILog.INFO(PluginActivator.class, "Removing previous Derby Driver instance \""+instance.getName()+"\" with legacy configuration, ID = "+instanceID);
		    		DriverManager.getInstance().removeDriverInstance(instanceID);
		    	}
		    }
		}

		if (port<=0) port=1527; 
		// Database name denoted by JDBC URL property
		//   separate server case: jdbc:derby://hostname:portnumber/derby-database-home
		String databaseLocation = "jdbc:derby://localhost:"+port+"/"+derbyDatabase;
		if (isCreateDatabaseRequired) {
			databaseLocation += ";create=true";
		}
		
		Properties baseProperties = new Properties();
		baseProperties.setProperty("org.eclipse.datatools.connectivity.drivers.defnType", "org.eclipse.datatools.connectivity.db.derby102.clientDriver"); 
		baseProperties.setProperty("jarList", driverJARs);
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.driverClass", "org.apache.derby.jdbc.ClientDriver");
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.vendor", "Apache Derby");
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.version", "10.16");
		
		// This is the same ID the cleanup loop above matches by prefix, so instances added here
		// are checked again on the next call.
		String driverDefinitionID = "DriverDefn.org.eclipse.datatools.connectivity.db.derby102.clientDriver.Derby Client JDBC Driver";
		IPropertySet propertySet = new PropertySetImpl("DerbyClient-10.16", driverDefinitionID);
		propertySet.setBaseProperties(baseProperties);
		DriverInstance driverInstance = new DriverInstance(propertySet);
		DriverManager.getInstance().addDriverInstance(driverInstance);
		
		//
		// Setup Derby connection profile, reusing the driver's base properties
		//

		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.URL", databaseLocation);
		// The connection keys go into the same Properties object already used for the driver
		// instance, so the profile gets the driver keys plus these.
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.databaseName", derbyDatabase);
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.username", username);
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.password", password);
		// savePWD is true, so the password given here is kept with the profile.
		baseProperties.setProperty("org.eclipse.datatools.connectivity.db.savePWD", String.valueOf(true));
		baseProperties.setProperty("org.eclipse.datatools.connectivity.driverDefinitionID", driverDefinitionID);

		// Create a connection profile for a Derby database instance
		profileManager.createProfile(profileName,
										"Derby Client 10.16 connecting to database "+derbyDatabase+" on localhost:"+port,
										// Eclipse ID that identifies profile type
										"org.eclipse.datatools.connectivity.db.derby.embedded.connectionProfile",
										baseProperties);
		// Reached only when createProfile returns without throwing ConnectionProfileException.
		return true;
	}

}
