package com.zaltenex.db.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.eclipse.datatools.modelbase.sql.query.helper.StatementHelper;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Parameter markers of an SQL statement.<br>
 * Asks the user for the value of each variable of the statement and puts the values into the SQL
 * that is executed.
 *
 * <p>The '?' parameter markers are named like their input variables (VS_01, VS_02...) while
 * the values are asked for, so that the page can prefill them; the names are removed again
 * afterwards.</p>
 */
class CustomParameterMarkers
{
	/** The SQL Builder */
	private final CustomSQLBuilder sqlBuilder;

	/** The parsed statement */
	private final QueryStatement statement;

	/** False when the user cancelled the parameter dialog */
	private boolean continueExecution = true;

	/**
	 * Creates the parameter markers of a statement.
	 *
	 * @param sqlBuilder the SQL Builder
	 * @param statement the parsed statement
	 */
	CustomParameterMarkers(CustomSQLBuilder sqlBuilder, QueryStatement statement) {
		this.sqlBuilder = sqlBuilder;
		this.statement = statement;
	}

	/**
	 * Returns the SQL to execute with each variable replaced by the value entered. Without
	 * variables no dialog is shown; SQL that did not parse is returned as it is.
	 *
	 * @return the SQL, or null when cancelled
	 */
	String substituteParameters() {
		SQLDomainModel model = sqlBuilder.getDomainModel();
		if (statement == null || !model.isProper()) {
			return model.getSQLForExecution();
		}
		List<ValueExpressionVariable> markers = CustomSQLSourceViewer.getParameterMarkers(statement);
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).setName(CustomSQLSourceViewer.getMarkerVariableName(i));
		}
		try {
			// One entry per variable name, in the order of the SQL text
			Vector<ValueExpressionVariable> variables = new Vector<>();
			ArrayList<String> names = new ArrayList<>();
			for (ValueExpressionVariable variable : CustomSQLSourceViewer.inTextOrder(StatementHelper.getAllVariablesInQueryStatement(statement))) {
				if (!names.contains(variable.getName())) {
					names.add(variable.getName());
					variables.add(variable);
				}
			}
			String sql = StatementHelper.getSQLForExecution(statement).trim();
			if (variables.isEmpty()) {
				return sql;
			}
			CustomParameterWizard wizard = new CustomParameterWizard(sqlBuilder, variables);
			WizardDialog dialog = new WizardDialog(sqlBuilder.getDatabaseEditor().getShell(), wizard);
			if (dialog.open() != Window.OK) {
				continueExecution = false;
				return null;
			}
			Vector<?> values = wizard.getValueMarkers();
			HashMap<String, String> valueByName = new HashMap<>();
			StringBuilder alternatives = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				valueByName.put(names.get(i), String.valueOf(values.get(i)));
				alternatives.append(i == 0 ? "" : "|").append(Pattern.quote(names.get(i)));
			}
			// A variable is written as ":name"; a longer name is never matched by a shorter one
			Matcher matcher = Pattern.compile(":(" + alternatives + ")(?![\\w$#@])").matcher(sql);
			StringBuilder result = new StringBuilder();
			while (matcher.find()) {
				matcher.appendReplacement(result, Matcher.quoteReplacement(valueByName.get(matcher.group(1))));
			}
			matcher.appendTail(result);
			return result.toString();
		} finally {
			for (ValueExpressionVariable marker : markers) {
				marker.setName(null);
			}
		}
	}

	/**
	 * Returns false when the user cancelled the parameter dialog.
	 */
	boolean getContinueExecution() {
		return continueExecution;
	}
}
