/* Stand-in for DTP's SQL editor message holder SQLEditorResources: the texts the callers show. */
package org.eclipse.datatools.sqltools.sqleditor.internal;

public class SQLEditorResources {
	public static String SQLEditor_connection_status_noConnection = "No connection";
}
