/* Stand-in for DTP's SQL editor BaseExecuteAction: runs SQL statements of a profile as a job that reports to the results view. */
package org.eclipse.datatools.sqltools.sqleditor.internal.actions;

import java.sql.Connection;
import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.core.SQLToolsFacade;
import org.eclipse.datatools.sqltools.core.services.SQLService;
import org.eclipse.datatools.sqltools.sqleditor.result.GroupSQLResultRunnable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public abstract class BaseExecuteAction extends Action {
	/** The job of the last run. */
	protected Job _job;

	protected BaseExecuteAction(String text) {
		super(text);
	}

	/** The statements to run, as one script. */
	public abstract String getSQLStatements();

	/** Run after all statements finished, or null. */
	public abstract Runnable getPostRun();

	/** The profile to run on; null when not connected. */
	public abstract DatabaseIdentifier getDatabaseIdentifier();

	/** Enabled while there is a database to run on. */
	public void update() {
		setEnabled(getDatabaseIdentifier() != null);
	}

	/** Null: the job takes the profile's own connection. */
	protected Connection getExecutionConnection() {
		return null;
	}

	/** Variables are never asked for. */
	protected boolean promptVariable() {
		return false;
	}

	protected HashMap<String, String> getVariableDeclarations() {
		return new HashMap<>();
	}

	/** Scripts are split into statements. */
	protected boolean isSplitByDefault() {
		return true;
	}

	/**
	 * Splits the statements and schedules a job that runs them.
	 */
	@Override
	public void run() {
		DatabaseIdentifier id = getDatabaseIdentifier();
		String sql = getSQLStatements();
		if (id == null || sql == null)
			return;
		SQLService service = SQLToolsFacade.getConfigurationByProfileName(id.getProfileName()).getSQLService();
		_job = new GroupSQLResultRunnable(getExecutionConnection(), service.splitSQL(sql, isSplitByDefault()), null, getPostRun(), id, promptVariable(), getVariableDeclarations(),
				Messages.BaseExecuteAction_group_exec_title, "SQL Editor");
		_job.setName(Messages.BaseExecuteAction_job_title);
		_job.setUser(true);
		_job.schedule();
	}

	/**
	 * Shows an error dialog with the status, or with the exception when there is no status.
	 */
	protected void processError(String message, Exception error, IStatus status) {
		IStatus s = status != null ? status : new Status(IStatus.ERROR, "org.eclipse.datatools.sqltools.sqlbuilder", String.valueOf(error), error);
		Display.getDefault().syncExec(() -> ErrorDialog.openError(Display.getDefault().getActiveShell(), "SQL Execution", message, s));
	}
}
