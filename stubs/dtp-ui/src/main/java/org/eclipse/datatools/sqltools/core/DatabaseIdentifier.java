/* Stand-in for DTP's sqltools.core DatabaseIdentifier: names a connection profile and its database. */
package org.eclipse.datatools.sqltools.core;

public class DatabaseIdentifier {
	private final String profileName;
	private final String dbName;

	public DatabaseIdentifier(String profileName, String dbName) {
		this.profileName = profileName;
		this.dbName = dbName;
	}

	public DatabaseIdentifier(String profileName) {
		this(profileName, null);
	}

	public String getProfileName() {
		return profileName;
	}

	public String getDBname() {
		return dbName;
	}
}
