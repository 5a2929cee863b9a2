/* Stand-in for the host runtime's DefaultTableLoader: inserts the rows of a tab-separated text stream into a table. */
package com.galvedor.jdbc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Loads table data. The text holds one row per line; its fields are separated by tabs and follow
 * the column order given. An empty field is NULL; in a field, "\t", "\n", "\r" and "\\" stand for
 * a tab, a line feed, a carriage return and a backslash. Empty lines are skipped. Each value is
 * converted to the SQL type of its column (dates as yyyy-mm-dd, times as hh:mm:ss, timestamps as
 * yyyy-mm-dd[ hh:mm:ss[.f]]) and inserted with a PreparedStatement.
 */
public class DefaultTableLoader implements AutoCloseable {
	private static final int BATCH_SIZE = 200;

	private final BufferedReader reader;
	private final Connection connection;
	private final String tableName;
	private final boolean skipHeader;
	private final String[] columns;
	private PreparedStatement statement;

	/**
	 * @param in the text, closed by {@link #close()}
	 * @param charset the charset of the text
	 * @param connection the connection to insert with (left open)
	 * @param tableName the table
	 * @param skipHeader true if the first line holds the column names and is skipped
	 * @param columns the columns, in the order of the fields
	 */
	public DefaultTableLoader(InputStream in, Charset charset, Connection connection, String tableName, boolean skipHeader, String[] columns) {
		this.reader = new BufferedReader(new InputStreamReader(in, charset));
		this.connection = connection;
		this.tableName = tableName;
		this.skipHeader = skipHeader;
		this.columns = columns;
	}

	/** Reads the whole text and inserts its rows; returns the number of rows inserted. */
	public int processReader() throws IOException, SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (").append(String.join(", ", columns)).append(") VALUES (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i == 0 ? "?" : ", ?");
		statement = connection.prepareStatement(sql.append(')').toString());
		int[] types = new int[columns.length];
		for (int i = 0; i < types.length; i++)
			types[i] = statement.getParameterMetaData().getParameterType(i + 1);
		int lineNumber = 0, rows = 0;
		String line;
		if (skipHeader && reader.readLine() != null)
			lineNumber++;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			if (line.isEmpty())
				continue;
			String[] fields = line.split("\t", -1);
			if (fields.length > columns.length)
				throw new SQLException(tableName + " line " + lineNumber + ": " + fields.length + " fields for " + columns.length + " columns");
			for (int i = 0; i < columns.length; i++) {
				String field = i < fields.length ? unescape(fields[i]) : "";
				try {
					setParameter(i + 1, types[i], field);
				} catch (IllegalArgumentException e) {
					throw new SQLException(tableName + " line " + lineNumber + ", column " + columns[i] + ": " + e.getMessage(), e);
				}
			}
			statement.addBatch();
			if (++rows % BATCH_SIZE == 0)
				statement.executeBatch();
		}
		statement.executeBatch();
		return rows;
	}

	private void setParameter(int index, int type, String field) throws SQLException {
		if (field.isEmpty()) {
			statement.setNull(index, type);
			return;
		}
		String s = field.trim();
		switch (type) {
			case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> statement.setInt(index, Integer.parseInt(s));
			case Types.BIGINT -> statement.setLong(index, Long.parseLong(s));
			case Types.REAL -> statement.setFloat(index, Float.parseFloat(s));
			case Types.FLOAT, Types.DOUBLE -> statement.setDouble(index, Double.parseDouble(s));
			case Types.DECIMAL, Types.NUMERIC -> statement.setBigDecimal(index, new BigDecimal(s));
			case Types.BIT, Types.BOOLEAN -> statement.setBoolean(index, Boolean.parseBoolean(s));
			case Types.DATE -> statement.setDate(index, Date.valueOf(s));
			case Types.TIME -> statement.setTime(index, Time.valueOf(s));
			case Types.TIMESTAMP -> statement.setTimestamp(index, Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s));
			default -> statement.setString(index, field);
		}
	}

	private static String unescape(String field) {
		if (field.indexOf('\\') < 0)
			return field;
		StringBuilder sb = new StringBuilder(field.length());
		for (int i = 0; i < field.length(); i++) {
			char c = field.charAt(i);
			if (c == '\\' && i + 1 < field.length()) {
				char n = field.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Closes the statement and the text stream. */
	@Override
	public void close() throws IOException, SQLException {
		try {
			if (statement != null)
				statement.close();
		} finally {
			reader.close();
		}
	}
}
