/* Stand-in for DTP's sqltools.core SQLDevToolsConfiguration: the generic SQL and execution services. */
package org.eclipse.datatools.sqltools.core;

import org.eclipse.datatools.sqltools.core.services.ExecutionService;
import org.eclipse.datatools.sqltools.core.services.SQLService;

public class SQLDevToolsConfiguration {
	private final SQLService sqlService = new SQLService();
	private final ExecutionService executionService = new ExecutionService();

	public SQLService getSQLService() {
		return sqlService;
	}

	public ExecutionService getExecutionService() {
		return executionService;
	}
}
