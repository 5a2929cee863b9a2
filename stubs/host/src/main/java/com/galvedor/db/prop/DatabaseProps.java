/* Stand-in for the host runtime's DatabaseProps: a database transaction (connection profile, SQL statement, input, result). */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;
import com.galvedor.prop.StringProp;

/**
 * A database transaction. The SQL statement is the {@link StringProp} child "inputSQL", the
 * connection profile name the child "connectionProfileName" (absent until set) and the statement
 * type (a StatementHelper.STATEMENT_TYPE_* value, -1 when unknown) the child "statementType". The
 * input props are a fixed child; result and result set props are added when the statement has them.
 */
public class DatabaseProps extends PropCnr {
	public static final String SQL_STATEMENT = "inputSQL";
	public static final String CONNECTION_PROFILE_NAME = "connectionProfileName";
	public static final String STATEMENT_TYPE = "statementType";

	public DatabaseProps() {
	}

	public DatabaseProps(Atom atom) {
		super(atom);
	}

	@Override
	protected void addPredefinedProps() throws PropException {
		super.addPredefinedProps();
		maybeAddProp(new StringProp(Atom.get(SQL_STATEMENT)));
		if (getInputProps() == null)
			addProp(createInputProps());
	}

	/** Creates the input props child. */
	protected InputProps createInputProps() {
		return new InputProps(Atom.INPUT);
	}

	public String getConnectionProfileName() {
		return getString(CONNECTION_PROFILE_NAME);
	}

	public void setConnectionProfileName(String name) {
		setString(CONNECTION_PROFILE_NAME, name);
	}

	public String getSQLStatement() {
		return getString(SQL_STATEMENT);
	}

	public void setSQLStatement(String sql) {
		setString(SQL_STATEMENT, sql);
	}

	public int getStatementType() {
		return getInt(STATEMENT_TYPE, -1);
	}

	public void setStatementType(int statementType) {
		setString(STATEMENT_TYPE, Integer.toString(statementType));
	}

	public InputProps getInputProps() {
		return getFirstProp(InputProps.class);
	}

	/** The result of an INSERT, UPDATE or DELETE, or null. */
	public ResultProps getResultProps() {
		return getFirstProp(ResultProps.class);
	}

	/** The result set of a SELECT, or null. */
	public ResultSetProps getResultSetProps() {
		return getFirstProp(ResultSetProps.class);
	}

	@Override
	public DatabaseProps clone() {
		return (DatabaseProps) super.clone();
	}
}
