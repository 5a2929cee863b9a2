package com.zaltenex.db.editor;

import com.galvedor.virtual.VirtualThreads;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.core.SQLDevToolsConfiguration;
import org.eclipse.datatools.sqltools.core.SQLToolsFacade;
import org.eclipse.datatools.sqltools.core.services.SQLService;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.ExecuteAction;
import org.eclipse.datatools.sqltools.sqleditor.internal.actions.Messages;
import org.eclipse.datatools.sqltools.sqleditor.result.GroupSQLResultRunnable;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Execute action for the SQL Builder of the database editor.<br>
 * 
 */
public class CustomExecuteAction
	extends ExecuteAction
{
	/** The SQL Builder that contain the SQL statements that are being executed */
	private CustomSQLBuilder sqlBuilder;
	
	/** The SQL statements that were executed */
	private String sqlStatements;

	/**
	 * Creates a CustomExecuteAction.
	 */
	CustomExecuteAction() {
	}

	/**
	 * Indicates whether this action should be enabled.<br>
	 * The action is disabled when the SQL Builder has no source viewer.
	 * @return true if action should be enabled
	 */
	@Override
	public boolean isEnabled() { 
		// Without a source viewer there is no SQL to execute, whatever the inherited state says.
		if (sqlBuilder.getSourceViewer() != null && super.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Disables the action if the SQL Builder has no source viewer. 
	 */
	@Override
	public void update() { 
		if (sqlBuilder.getSourceViewer() == null) {
			setEnabled(false);
		}
		else {
			super.update();
		}
	}

	/**
	 * Sets this object's <code>SQLBuilder</code> to the given one.<br>
	 * When the SQL Builder is set, also store a typed SQL Builder reference.
	 * @param builder the SQL Builder.
	 */
	@Override
	public void setSQLBuilder(SQLBuilder builder) {
		super.setSQLBuilder(builder);
		// Assumes every builder given to this action is a CustomSQLBuilder. Any other type throws
		// ClassCastException.
		sqlBuilder = (CustomSQLBuilder)builder;
	}

	/**
	 * Returns the runnable that is run when all statements are finished.
	 */
	public Runnable getPostRun() {
		return postRun;
	}

	/**
	 * Runnable that is run when all statements are finished.<br>
	 * Activates the active editor again if it is the database editor of this SQL Builder.
	 */
	private final Runnable postRun = new Runnable() {
		@Override
		public void run() {
			IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();					
			// The editor is reactivated only when the active editor belongs to this builder, so
			// another editor is never given focus.
			if (activeEditor instanceof DatabaseEditor && ((DatabaseEditor)activeEditor).getSQLBuilder() == sqlBuilder) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(activeEditor);							
			}
		}
	};

	
	/**
	 * Returns the SQL statements that were executed. <p>
	 * Parameters are substituted in these statements.
	 *
	 * @return the SQL statements (or null, if not executed)
	 */
	public String getSQLStatements() {
		return sqlStatements;
	}

	/**
	 * Substitutes the parameter markers in the statement.
	 * @return true if execution should continue
	 */
	private boolean substituteParameters(QueryStatement statement) {
		CustomParameterMarkers marker = new CustomParameterMarkers(sqlBuilder, statement);
		sqlStatements = marker.substituteParameters();
		return marker.getContinueExecution();
	}
	
	/**
	 * Runs the SQL statements.<br>
	 * The statement is reparsed and its parameters substituted before execution.
	 */
	@Override
	public void run() {
		// Reset the SQL Statements
		sqlStatements = null;
		
		// If no active source viewer, then done
		CustomSQLSourceViewer sql = sqlBuilder.getSourceViewer();
		// Returns before parsing, so sqlStatements stays null.
		if (sql == null) {
			return;
		}

		// Make sure the statement is current and parsed
		sql.doRefresh(true);
		// Forcing textChanged and parseRequired makes reparseIfRequired parse even unchanged text.
		// The original textChanged flag is then restored so that running the SQL does not mark the
		// text as changed.
		boolean textChanged = sql.isTextChanged();
		sql.setTextChanged(true);
		sql.setParseRequired(true);
		sqlBuilder.reparseIfRequired();
		sql.setTextChanged(textChanged);							// restore changed state that was not changed by parsing

		// Substitution sets sqlStatements. Nothing executes, and no listeners are notified, when
		// the user stops at the parameter step.
		if (substituteParameters(sqlBuilder.getDomainModel().getSQLStatement())) {
			executeStatements();									// execute the statements
			sqlBuilder.notifySQLExecuted();							// notify registered listeners that SQL was run
		}
	}

	/**
	 * Executes the SQL statements.<br>
	 * Nothing is executed without a database identifier or SQL statements.
	 */
	private void executeStatements() 
	{
		// Get the SQL statements to execute
		String sql = getSQLStatements();
		DatabaseIdentifier dbID = getDatabaseIdentifier();
		// A null sql means substitution produced nothing to execute.
		if ((dbID == null) || (sql == null)) {
			return;
		}

		try {
			SQLDevToolsConfiguration configuration = SQLToolsFacade.getConfigurationByProfileName(dbID.getProfileName());
			// With no SQL service, the whole text runs as a single statement.
			String[] statements = { sql };

			SQLService service = configuration.getSQLService();
			if (service != null) {
				statements = service.splitSQL(sql, isSplitByDefault());			// split as needed
			}
			
			// postRun is called after all statements finish, to bring this builder's editor back
			// into focus.
			_job = new GroupSQLResultRunnable(getExecutionConnection(),			// use ExecutionConnection
				statements,
				null,															// no action for statement finished
				getPostRun(),													// action to notify that all statements are finished
				dbID, 															// DatabaseIdentifier
				promptVariable(), getVariableDeclarations(),					// prompt variables and default values
				Messages.BaseExecuteAction_group_exec_title, 
				"SQL Editor");
			_job.setName(Messages.BaseExecuteAction_job_title);
			_job.setUser(true);
			_job.schedule();
			
			// execute parallel if supported in profile...
			// if there is an returned runnable - start it as new thread
			Runnable parallelRunnable = configuration.getExecutionService().createExecuteParallelRunnable(getSQLStatements(), dbID);
			if(parallelRunnable!=null) {
				VirtualThreads.getVirtualThreads().startThread(parallelRunnable);
			}

		}
		catch (Exception ex) {
			// Failures while configuring, scheduling or starting execution are reported through
			// processError and are not thrown.
			processError(Messages.ExecuteSQLActionDelegate_error_execute, ex, null);
		}
	}
	
}
