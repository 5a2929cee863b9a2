/* Stand-in for DTP's sqltools.core ExecutionService: generic databases run nothing in parallel. */
package org.eclipse.datatools.sqltools.core.services;

import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;

public class ExecutionService {
	/**
	 * @return null: no parallel execution
	 */
	public Runnable createExecuteParallelRunnable(String sql, DatabaseIdentifier databaseIdentifier) {
		return null;
	}
}
