/* Stand-in for DTP's SQL builder ExecuteAction: runs the builder's statement. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqleditor.internal.actions.BaseExecuteAction;

public class ExecuteAction extends BaseExecuteAction {
	protected SQLBuilder _sqlBuilder;

	public ExecuteAction() {
		super("&Run SQL");
		setId("RunSQLAction");
		setToolTipText("Runs the SQL statement");
	}

	public void setSQLBuilder(SQLBuilder sqlBuilder) {
		_sqlBuilder = sqlBuilder;
	}

	@Override
	public DatabaseIdentifier getDatabaseIdentifier() {
		return _sqlBuilder == null ? null : _sqlBuilder.getDomainModel().getDatabaseIdentifier();
	}

	@Override
	public String getSQLStatements() {
		return _sqlBuilder.getDomainModel().getSQLForExecution();
	}

	@Override
	public Runnable getPostRun() {
		return null;
	}

	/**
	 * Parses the current text, runs it and tells the builder's execute listeners.
	 */
	@Override
	public void run() {
		if (_sqlBuilder == null)
			return;
		_sqlBuilder.reparseIfRequired();
		super.run();
		_sqlBuilder.notifySQLExecuted();
	}
}
