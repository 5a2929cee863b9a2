/* Stand-in for DTP's SQL builder ParseException: the SQL of an input could not be loaded. */
package org.eclipse.datatools.sqltools.sqlbuilder;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
