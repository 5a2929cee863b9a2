/* Stand-in for DTP's sqltools.core SQLService: splits a script into its statements. */
package org.eclipse.datatools.sqltools.core.services;

import java.util.ArrayList;

public class SQLService {
	/**
	 * Splits the script at each ';' outside quotes and comments; empty statements are dropped.
	 * Without splitByDefault the whole script is one statement.
	 */
	public String[] splitSQL(String sql, boolean splitByDefault) {
		ArrayList<String> list = new ArrayList<>();
		if (!splitByDefault) {
			list.add(sql.trim());
		} else {
			StringBuilder sb = new StringBuilder();
			char quote = 0;
			int n = sql.length();
			for (int i = 0; i < n; i++) {
				char c = sql.charAt(i);
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '\'' || c == '"') {
					quote = c;
				} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
					int end = sql.indexOf('\n', i);
					end = end < 0 ? n : end;
					sb.append(sql, i, end);
					i = end - 1;
					continue;
				} else if (c == ';') {
					list.add(sb.toString().trim());
					sb.setLength(0);
					continue;
				}
				sb.append(c);
			}
			list.add(sb.toString().trim());
		}
		list.removeIf(String::isEmpty);
		return list.toArray(new String[list.size()]);
	}
}
