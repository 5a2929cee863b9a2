/* Stand-in for DTP's SQL editor GroupSQLResultRunnable: runs statements over JDBC and hands their results to DTP's result manager. */
package org.eclipse.datatools.sqltools.sqleditor.result;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.editor.core.connection.IConnectionTracker;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;
import org.eclipse.swt.widgets.Display;

/**
 * Each statement becomes one result instance (its display string is the statement) that gets the
 * statement's result sets, update counts, warnings or error, then its final status. Without a
 * connection given, the job connects the profile and uses its JDBC connection.
 */
public class GroupSQLResultRunnable extends Job {
	private final Connection connection;
	private final String[] statements;
	private final IConnectionTracker tracker;
	private final Runnable postRun;
	private final DatabaseIdentifier databaseIdentifier;
	private final String consumerName;

	public GroupSQLResultRunnable(Connection con, String[] statements, IConnectionTracker tracker, Runnable postRun, DatabaseIdentifier id, boolean promptVar, HashMap varDefs,
			String parentDisplayName, String consumerName) {
		super(parentDisplayName);
		this.connection = con;
		this.statements = statements;
		this.tracker = tracker;
		this.postRun = postRun;
		this.databaseIdentifier = id;
		this.consumerName = consumerName;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		waitForScheduler();
		ResultsViewAPI api = ResultsViewAPI.getInstance();
		Connection con = connection;
		monitor.beginTask(getName(), statements.length);
		try {
			for (String sql : statements) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				OperationCommand cmd = new OperationCommand(OperationCommand.ACTION_EXECUTE, sql, consumerName, databaseIdentifier.getProfileName(), databaseIdentifier.getDBname());
				api.createNewInstance(cmd, null);
				api.updateStatus(cmd, OperationCommand.STATUS_RUNNING);
				int status = OperationCommand.STATUS_SUCCEEDED;
				try {
					if (con == null)
						con = openConnection();
					try (Statement st = con.createStatement()) {
						boolean isResultSet = st.execute(sql);
						while (true) {
							if (isResultSet) {
								try (ResultSet rs = st.getResultSet()) {
									api.appendResultSet(cmd, rs);
								}
							} else if (st.getUpdateCount() >= 0) {
								api.appendUpdateCountMessage(cmd, st.getUpdateCount());
							} else {
								break;
							}
							isResultSet = st.getMoreResults();
						}
						for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) {
							api.appendStatusMessage(cmd, w.getMessage());
							status = OperationCommand.STATUS_WARNING;
						}
					}
				} catch (SQLException e) {
					api.appendStatusMessage(cmd, e.getMessage());
					api.appendThrowable(cmd, e);
					status = OperationCommand.STATUS_FAILED;
				}
				api.updateStatus(cmd, status);
				monitor.worked(1);
			}
		} finally {
			monitor.done();
			if (tracker != null)
				tracker.connectionClosed();
			if (postRun != null)
				Display.getDefault().asyncExec(postRun);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Waits (at most 2 s) until the UI event that scheduled this job has finished, so the
	 * listeners it registers after scheduling get every result event.
	 */
	private static void waitForScheduler() {
		Display display = Display.getDefault();
		CountDownLatch latch = new CountDownLatch(1);
		display.asyncExec(latch::countDown);
		try {
			latch.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The JDBC connection of the profile, connecting it first if needed.
	 */
	private Connection openConnection() throws SQLException {
		IConnectionProfile profile = ProfileManager.getInstance().getProfileByName(databaseIdentifier.getProfileName());
		if (profile == null)
			throw new SQLException("Connection profile '" + databaseIdentifier.getProfileName() + "' not found.");
		if (profile.getConnectionState() != IConnectionProfile.CONNECTED_STATE)
			profile.connect();
		IManagedConnection managed = profile.getManagedConnection(Connection.class.getName());
		Object raw = managed == null || managed.getConnection() == null ? null : managed.getConnection().getRawConnection();
		if (!(raw instanceof Connection))
			throw new SQLException("Connection profile '" + profile.getName() + "' could not connect.");
		return (Connection) raw;
	}
}
