/* Stand-in for DTP's SQL builder ExpressionHelper: turns an entered value into an SQL literal of a data type. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

import org.eclipse.datatools.modelbase.sql.datatypes.BooleanDataType;
import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.datatypes.NumericalDataType;

public class ExpressionHelper {
	private String quotesContext = "";

	/**
	 * Sets the text the value sits in; an empty context means the value stands alone.
	 */
	public void setQuotesContext(String context) {
		quotesContext = context == null ? "" : context;
	}

	/**
	 * Quotes the value unless it is a number or boolean (by type, or by its looks when the type is
	 * unknown), the NULL keyword, or already quoted. Quotes inside are doubled.
	 */
	public String appendQuotes(DataType columnType, String value) {
		String v = value.trim();
		boolean quoted = v.length() >= 2 && v.startsWith("'") && v.endsWith("'");
		if (quoted || v.equalsIgnoreCase("NULL") || quotesContext.startsWith("'"))
			return value;
		if (columnType instanceof NumericalDataType || columnType instanceof BooleanDataType)
			return value;
		if (columnType == null) {
			try {
				new java.math.BigDecimal(v);
				return value;
			} catch (NumberFormatException e) {
				// not a number: a string literal
			}
		}
		return "'" + value.replace("'", "''") + "'";
	}
}
