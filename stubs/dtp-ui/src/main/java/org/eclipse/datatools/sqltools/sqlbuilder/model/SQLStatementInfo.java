/* Stand-in for DTP's SQL builder SQLStatementInfo: holds the SQL text an input starts with. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public class SQLStatementInfo implements ISQLStatementInfo {
	private final String sql;

	public SQLStatementInfo(String sql) {
		this.sql = sql;
	}

	@Override
	public String getSQLText() {
		return sql;
	}
}
