/* Stand-in for DTP's editor.core ISQLEditorConnectionInfo: the connection an SQL editor works with. */
package org.eclipse.datatools.sqltools.editor.core.connection;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;

public interface ISQLEditorConnectionInfo {
	/** The profile and database name, separated by '_'. */
	String getName();

	/** The database model of the profile; connects the profile first. Null when it cannot connect. */
	Database getDatabase();

	boolean isConnected();

	Connection getSharedConnection();

	IConnectionProfile getConnectionProfile();

	String getConnectionProfileName();

	String getDatabaseName();

	/** The persisted form, read back by SQLEditorConnectionInfo.decode. */
	String encode();
}
