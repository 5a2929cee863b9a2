/* Stand-in for DTP's SQL editor actions message holder: the texts of the execute action. */
package org.eclipse.datatools.sqltools.sqleditor.internal.actions;

public class Messages {
	public static String BaseExecuteAction_group_exec_title = "Group Execution";
	public static String BaseExecuteAction_job_title = "Executing SQL statements";
	public static String ExecuteSQLActionDelegate_error_execute = "Error occurred when executing the SQL statements.";
}
