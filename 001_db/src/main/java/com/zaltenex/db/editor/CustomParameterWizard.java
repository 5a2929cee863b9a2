package com.zaltenex.db.editor;

import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.eclipse.jface.wizard.Wizard;

/**
 * Parameter Wizard.<br>
 * Asks for the values of the variables of an SQL statement before it is executed.
 */
public class CustomParameterWizard
	extends Wizard
{
	/** The page that asks for the values */
	private final CustomParameterMarkerPage page;

	/** The values entered, in the order of the variables */
	private Vector<Object> valueMarkers;

	/**
	 * Creates the wizard.
	 *
	 * @param sqlBuilder the SQL Builder
	 * @param variables the variables of the statement
	 */
	CustomParameterWizard(CustomSQLBuilder sqlBuilder, Vector<ValueExpressionVariable> variables) {
		setWindowTitle("Parameter Values");
		page = new CustomParameterMarkerPage(sqlBuilder, variables);
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	/**
	 * Sets the values entered; the page passes its live value vector.
	 *
	 * @param values the values, in the order of the variables
	 */
	public void setValueMarkers(Vector<Object> values) {
		valueMarkers = values;
	}

	/**
	 * Returns the values entered (quoted as SQL literals), in the order of the variables.
	 */
	public Vector<?> getValueMarkers() {
		return valueMarkers != null ? valueMarkers : page.getParameterMarkers();
	}

	@Override
	public boolean performFinish() {
		return page.performOk();
	}
}
