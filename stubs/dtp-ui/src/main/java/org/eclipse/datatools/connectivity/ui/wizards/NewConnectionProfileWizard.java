/* Stand-in for DTP's new connection profile wizard: one page that creates a Derby client profile. */
package org.eclipse.datatools.connectivity.ui.wizards;

import java.io.File;
import java.util.Properties;

import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.IPropertySet;
import org.eclipse.datatools.connectivity.drivers.PropertySetImpl;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a profile with the Derby client JDBC driver from a name, a JDBC URL, a user and a
 * password (saved with the profile).
 */
public class NewConnectionProfileWizard extends Wizard implements INewWizard {
	public static final String ID = "org.eclipse.datatools.connectivity.internal.ui.wizards.newconnectionprofile";
	public static final String PROVIDER_ID = "org.eclipse.datatools.connectivity.db.derby.embedded.connectionProfile";
	public static final String DRIVER_DEFINITION_ID = "DriverDefn.org.eclipse.datatools.connectivity.db.derby102.clientDriver.Derby Client JDBC Driver";
	private static final String DB = "org.eclipse.datatools.connectivity.db.";

	private final ProfilePage page = new ProfilePage();

	public NewConnectionProfileWizard() {
		setWindowTitle("New Connection Profile");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		try {
			createProfile(page.name.getText().trim(), page.url.getText().trim(), page.user.getText(), page.password.getText());
			return true;
		} catch (ConnectionProfileException e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * Creates the profile with the Derby client driver instance, which is registered first when
	 * missing (its jars in the folder named by the system property "zaltenex.jdbc.dir").
	 */
	public static void createProfile(String name, String url, String user, String password) throws ConnectionProfileException {
		// Every profile made here uses the Derby client driver definition, registered here on
		// first use. DTP's wizard instead lets the user choose the profile type and driver on its
		// pages.
		DriverInstance driver = DriverManager.getInstance().getDriverInstanceByID(DRIVER_DEFINITION_ID);
		if (driver == null) {
			String jars = System.getProperty("zaltenex.jdbc.dir", "") + File.separatorChar + "derby" + File.separatorChar + "derby";
			Properties driverProperties = new Properties();
			driverProperties.setProperty("org.eclipse.datatools.connectivity.drivers.defnType", "org.eclipse.datatools.connectivity.db.derby102.clientDriver");
			driverProperties.setProperty("jarList", jars + "client.jar" + File.pathSeparatorChar + jars + "shared.jar" + File.pathSeparatorChar + jars + "tools.jar");
			driverProperties.setProperty(DB + "driverClass", "org.apache.derby.jdbc.ClientDriver");
			driverProperties.setProperty(DB + "vendor", "Apache Derby");
			driverProperties.setProperty(DB + "version", "10.16");
			IPropertySet set = new PropertySetImpl("DerbyClient-10.16", DRIVER_DEFINITION_ID);
			set.setBaseProperties(driverProperties);
			driver = new DriverInstance(set);
			DriverManager.getInstance().addDriverInstance(driver);
		}
		Properties properties = new Properties();
		properties.putAll(driver.getPropertySet().getBaseProperties());
		String database = url.substring(url.lastIndexOf('/') + 1).split(";")[0];
		properties.setProperty(DB + "URL", url);
		properties.setProperty(DB + "databaseName", database);
		properties.setProperty(DB + "username", user);
		properties.setProperty(DB + "password", password);
		// The password is always saved with the profile in this stub, while DTP's profile page
		// offers a save-password checkbox for the user to choose.
		properties.setProperty(DB + "savePWD", "true");
		properties.setProperty("org.eclipse.datatools.connectivity.driverDefinitionID", DRIVER_DEFINITION_ID);
		ProfileManager.getInstance().createProfile(name, "Derby Client connecting to " + url, PROVIDER_ID, properties);
	}

	/** The page with the profile's fields; complete when name and URL are given. */
	public static class ProfilePage extends WizardPage {
		Text name;
		Text url;
		Text user;
		Text password;

		ProfilePage() {
			super("profile");
			setTitle("Connection Profile");
			setDescription("Connection to an Apache Derby network server.");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			name = field(composite, "Profile &name:", SWT.NONE, "");
			url = field(composite, "JDBC &URL:", SWT.NONE, "jdbc:derby://localhost:1527/");
			user = field(composite, "&User name:", SWT.NONE, "");
			password = field(composite, "&Password:", SWT.PASSWORD, "");
			setControl(composite);
		}

		private Text field(Composite composite, String label, int style, String value) {
			new Label(composite, SWT.NONE).setText(label);
			Text text = new Text(composite, SWT.BORDER | style);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			text.setText(value);
			text.addModifyListener(e -> validate());
			return text;
		}

		/**
		 * Fills the fields, as a user would type them.
		 */
		public void setValues(String profileName, String jdbcUrl, String userName, String pwd) {
			name.setText(profileName);
			url.setText(jdbcUrl);
			user.setText(userName);
			password.setText(pwd);
		}

		private void validate() {
			String n = name.getText().trim();
			String error = n.isEmpty() ? "Enter a profile name." : ProfileManager.getInstance().getProfileByName(n) != null ? "A profile with this name exists." : !url.getText().startsWith("jdbc:derby:") ? "Enter a Derby JDBC URL." : null;
			setErrorMessage(error);
			setPageComplete(error == null);
		}
	}
}
