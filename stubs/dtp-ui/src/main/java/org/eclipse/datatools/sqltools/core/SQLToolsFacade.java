/* Stand-in for DTP's sqltools.core SQLToolsFacade: hands out the SQL tools configuration of a profile. */
package org.eclipse.datatools.sqltools.core;

public class SQLToolsFacade {
	private static final SQLDevToolsConfiguration DEFAULT = new SQLDevToolsConfiguration();

	/**
	 * Every profile uses the generic configuration.
	 */
	public static SQLDevToolsConfiguration getConfigurationByProfileName(String profileName) {
		return DEFAULT;
	}
}
