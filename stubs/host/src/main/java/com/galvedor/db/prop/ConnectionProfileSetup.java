/* Stand-in for the host runtime's ConnectionProfileSetup: the server's copy of one connection profile. */
package com.galvedor.db.prop;

import java.util.Properties;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

/**
 * The name (child "name") and the connection settings of a profile as string children, in the
 * order of {@link #PROP_LIST}.
 */
public class ConnectionProfileSetup extends PropCnr {
	/** The names of the setting children. */
	public static final String[] PROP_LIST = { "vendor", "version", "driverDefinitionID", "classpath", "driverClassName", "databaseName", "url", "username", "password" };

	/** The keys of the DTP profile base properties, parallel to {@link #PROP_LIST}. */
	private static final String[] ECLIPSE_KEYS = { "org.eclipse.datatools.connectivity.db.vendor", "org.eclipse.datatools.connectivity.db.version", "org.eclipse.datatools.connectivity.driverDefinitionID", "jarList", "org.eclipse.datatools.connectivity.db.driverClass", "org.eclipse.datatools.connectivity.db.databaseName", "org.eclipse.datatools.connectivity.db.URL", "org.eclipse.datatools.connectivity.db.username", "org.eclipse.datatools.connectivity.db.password" };

	public ConnectionProfileSetup() {
	}

	public ConnectionProfileSetup(Atom atom) {
		super(atom);
	}

	public String getName() {
		return getString(Atom.NAME.getAtomName());
	}

	public void setName(String name) {
		setString(Atom.NAME.getAtomName(), name);
	}

	/** Sets the settings from the base properties of a DTP connection profile; absent keys are left out. */
	public void setFromEclipseBase(Properties baseProperties) {
		for (int i = 0; i < PROP_LIST.length; i++) {
			String v = baseProperties.getProperty(ECLIPSE_KEYS[i]);
			if (v != null)
				setString(PROP_LIST[i], v);
		}
	}

	@Override
	public ConnectionProfileSetup clone() {
		return (ConnectionProfileSetup) super.clone();
	}
}
