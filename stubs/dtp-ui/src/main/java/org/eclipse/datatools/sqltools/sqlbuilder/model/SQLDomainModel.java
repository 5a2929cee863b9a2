/* Stand-in for DTP's SQL builder SQLDomainModel: the builder's statement, parsed by DTP's SQL query parser. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParseResult;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManager;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManagerProvider;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.DataTypeResolver;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.TableReferenceResolver;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.jface.viewers.IContentProvider;

/**
 * Holds the SQL text and, when it parses, its statement, with table references and data types
 * resolved against the connected database. Text that does not parse is kept as it is ("improper")
 * with an empty statement of its type. Every change of the statement is announced to the
 * listeners of the adapter factory.
 */
public class SQLDomainModel {
	/** The first keyword of each statement type, indexed by StatementHelper.STATEMENT_TYPE_*. */
	private static final String[] TYPE_KEYWORDS = { "SELECT", "INSERT", "UPDATE", "DELETE", "VALUES", "WITH", "MERGE" };
	private static final String USER_PROPERTY = "org.eclipse.datatools.connectivity.db.username";

	private final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory();
	private ISQLEditorConnectionInfo connectionInfo;
	private Database database;
	private IOmitSchemaInfo omitSchemaInfo = new OmitSchemaInfo();
	private int statementType = StatementHelper.STATEMENT_TYPE_SELECT;
	private String sqlText = "";
	private QueryStatement statement;
	private boolean proper;
	private String parseError;
	private String previousSQL;

	public ISQLEditorConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ISQLEditorConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	/** The database the names are resolved against; null until the input is loaded. */
	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	/** The profile and database of the loaded input; null while not loaded. */
	public DatabaseIdentifier getDatabaseIdentifier() {
		if (database == null || connectionInfo == null)
			return null;
		return new DatabaseIdentifier(connectionInfo.getConnectionProfileName(), connectionInfo.getDatabaseName());
	}

	/** Its listeners are told of each change of the statement. */
	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	public IContentProvider createContentProvider() {
		return new IContentProvider() {
		};
	}

	public IOmitSchemaInfo getOmitSchemaInfo() {
		return omitSchemaInfo;
	}

	public void setOmitSchemaInfo(IOmitSchemaInfo omitSchemaInfo) {
		if (omitSchemaInfo != null)
			this.omitSchemaInfo = omitSchemaInfo;
	}

	/** A StatementHelper.STATEMENT_TYPE_* value. */
	public int getStatementType() {
		return statementType;
	}

	public void setStatementType(int statementType) {
		if (statementType >= 0)
			this.statementType = statementType;
	}

	/** True when the SQL text parsed. */
	public boolean isProper() {
		return proper;
	}

	/** The parser's message for SQL text that did not parse, else null. */
	public String getParseError() {
		return parseError;
	}

	public String getSQLText() {
		return sqlText;
	}

	/** The parsed statement; for improper text an empty statement of its type; null before any parse. */
	public QueryStatement getSQLStatement() {
		return statement;
	}

	/** The text of the last proper statement before the current one, or null. */
	public String getPreviousSQL() {
		return previousSQL;
	}

	/** The empty statement of the current statement type. */
	public String getDefaultSQL() {
		return StatementHelper.getTemplateSQL(statementType);
	}

	/**
	 * The schema that unqualified names belong to: the profile's user name (upper case), or the
	 * schema named in the omit-schema info.
	 */
	public String getCurrentSchema() {
		if (!omitSchemaInfo.isUseUserIdAsCurrentSchema())
			return omitSchemaInfo.getCurrentSchema();
		IConnectionProfile profile = connectionInfo == null ? null : connectionInfo.getConnectionProfile();
		String user = profile == null ? null : profile.getBaseProperties().getProperty(USER_PROPERTY);
		return user == null ? "" : user.toUpperCase(Locale.ROOT);
	}

	/**
	 * The statement as the builder writes it (formatted, the current schema omitted when so set);
	 * the text itself when improper.
	 */
	public String getFormattedSQL() {
		if (!proper)
			return sqlText;
		statement.getSourceInfo().getSqlFormat().setOmitSchema(omitSchemaInfo.isOmitCurrentSchema() ? getCurrentSchema() : null);
		return statement.getSQL().trim();
	}

	/**
	 * The SQL to execute: the statement fully qualified and without comments, or the text when improper.
	 *
	 * @throws IllegalStateException before any input was loaded
	 */
	public String getSQLForExecution() {
		if (statement == null)
			throw new IllegalStateException("No SQL statement is loaded");
		return proper ? StatementHelper.getSQLForExecution(statement).trim() : sqlText;
	}

	/**
	 * Parses the SQL text into the statement; table references and data types are resolved when a
	 * database is known.
	 *
	 * @return true if the text parsed
	 */
	public boolean parse(String sql) {
		String oldText = sqlText;
		String oldProper = proper ? getFormattedSQL() : null;
		sqlText = sql;
		Database db = database;
		SQLQueryParserManager manager = SQLQueryParserManagerProvider.getInstance().getParserManager(db == null ? null : db.getVendor(), db == null ? null : db.getVersion());
		ArrayList<Object> processors = new ArrayList<>();
		if (db != null) {
			processors.add(new TableReferenceResolver(db, getCurrentSchema()));
			processors.add(new DataTypeResolver());
		}
		manager.setPostParseProcessors(processors);
		try {
			SQLQueryParseResult result = manager.parseQuery(sql);
			statement = result == null ? null : result.getQueryStatement();
			proper = statement != null;
			parseError = proper ? null : "the text holds no statement";
		} catch (Exception e) {
			proper = false;
			parseError = e.getMessage();
		}
		if (proper) {
			setStatementType(StatementHelper.getStatementType(statement));
		} else {
			setStatementType(guessStatementType(sql));
			statement = StatementHelper.createQueryStatement(statementType, null);
		}
		if (oldProper != null && !oldProper.equals(getFormattedSQL()))
			previousSQL = oldProper;
		if (!sql.equals(oldText))
			adapterFactory.fireNotifyChanged(new NotificationImpl(Notification.SET, oldText, sql));
		return proper;
	}

	/** The statement type named by the first keyword of the text, or the current type. */
	private int guessStatementType(String sql) {
		String s = sql.trim().toUpperCase(Locale.ROOT);
		for (int i = 0; i < TYPE_KEYWORDS.length; i++) {
			if (s.startsWith(TYPE_KEYWORDS[i]))
				return i;
		}
		return statementType;
	}
}
