/* Stand-in for DTP's SQL builder IExecuteSQLListener: told after the builder's SQL was sent for execution. */
package org.eclipse.datatools.sqltools.sqlbuilder;

public interface IExecuteSQLListener {
	void executedSQL();
}
