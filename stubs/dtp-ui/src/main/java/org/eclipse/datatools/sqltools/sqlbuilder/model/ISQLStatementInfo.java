/* Stand-in for DTP's SQL builder ISQLStatementInfo: the SQL text an input starts with. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public interface ISQLStatementInfo {
	String getSQLText();
}
