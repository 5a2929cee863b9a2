/* Stand-in for DTP's SQLEditorConnectionInfo: a connection profile by name, connected on demand, with its database model. */
package org.eclipse.datatools.sqltools.sqleditor;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;

public class SQLEditorConnectionInfo implements ISQLEditorConnectionInfo {
	/** The profile property that names the database. */
	public static final String DATABASE_NAME_PROPERTY = "org.eclipse.datatools.connectivity.db.databaseName";

	private final String _profileName;
	/** The JDBC connection of the profile, fetched once; cleared by callers when it was closed. */
	private Connection _sharedConn;

	public SQLEditorConnectionInfo(String profileName) {
		_profileName = profileName;
	}

	/**
	 * Reads the form written by {@link #encode()}: the profile name.
	 */
	public static ISQLEditorConnectionInfo decode(String encoded) {
		return encoded == null || encoded.isEmpty() ? null : new SQLEditorConnectionInfo(encoded);
	}

	@Override
	public String encode() {
		return _profileName;
	}

	@Override
	public IConnectionProfile getConnectionProfile() {
		return ProfileManager.getInstance().getProfileByName(_profileName);
	}

	@Override
	public String getConnectionProfileName() {
		return _profileName;
	}

	@Override
	public String getDatabaseName() {
		IConnectionProfile profile = getConnectionProfile();
		return profile == null ? null : profile.getBaseProperties().getProperty(DATABASE_NAME_PROPERTY);
	}

	@Override
	public String getName() {
		String db = getDatabaseName();
		return db == null ? _profileName : _profileName + "_" + db;
	}

	@Override
	public boolean isConnected() {
		IConnectionProfile profile = getConnectionProfile();
		return profile != null && profile.getConnectionState() == IConnectionProfile.CONNECTED_STATE;
	}

	/**
	 * Connects the profile if needed; false when there is no profile or connecting failed.
	 */
	private boolean connect() {
		IConnectionProfile profile = getConnectionProfile();
		if (profile == null)
			return false;
		if (profile.getConnectionState() != IConnectionProfile.CONNECTED_STATE)
			profile.connect();
		return profile.getConnectionState() == IConnectionProfile.CONNECTED_STATE;
	}

	private Object getRawConnection(String factoryId) {
		IManagedConnection managed = getConnectionProfile().getManagedConnection(factoryId);
		IConnection connection = managed == null ? null : managed.getConnection();
		return connection == null ? null : connection.getRawConnection();
	}

	@Override
	public Database getDatabase() {
		if (!connect())
			return null;
		Object info = getRawConnection(ConnectionInfo.class.getName());
		return info instanceof ConnectionInfo ? ((ConnectionInfo) info).getSharedDatabase() : null;
	}

	@Override
	public Connection getSharedConnection() {
		if (_sharedConn == null && isConnected()) {
			Object raw = getRawConnection(Connection.class.getName());
			if (raw instanceof Connection)
				_sharedConn = (Connection) raw;
		}
		return _sharedConn;
	}
}
