package com.zaltenex.db.editor;

import com.zaltenex.db.prop.EditorInputProps;
import com.zaltenex.db.prop.EditorInputVariable;
import com.zaltenex.vs.prop.EditorVSField;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionVariable;
import org.eclipse.datatools.sqltools.sqlbuilder.model.ExpressionHelper;
import org.eclipse.datatools.sqltools.sqlbuilder.util.ViewUtility;
import org.eclipse.datatools.sqltools.sqlbuilder.views.TableNavigator;
import org.eclipse.datatools.sqltools.sqlbuilder.views.execute.ParameterMarkerPage;
import org.eclipse.datatools.sqltools.sqlbuilder.views.execute.ParameterTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Parameter Marker Page.<br>
 * Page to replace the parameter markers with the user's values.
 * 
 * <p>The parameter input page allows the user to input the parameter values, which replace the
 * parameter markers in the SQL statement. The initial values are taken from the input variables
 * of the database transaction.</p>
 */
public class CustomParameterMarkerPage
	extends ParameterMarkerPage
{
	/** The SQL Builder */
	private final CustomSQLBuilder sqlBuilder;

	/** List of value expression variables; used to display its control */
	private Vector<ValueExpressionVariable> variables;

	/** The parameter values */
	private Vector<Object> values;

	/** Viewer for the value parameters markers */
	private ParameterTableViewer tableViewer;

	/** The table composite to display the parameters and their selections */
	private Composite tableComposite;

	/**
	 * Creates the ParameterMarkerPage for the specified list of parameter makers (value expression variables).
	 *
	 * @param sqlBuilder the SQL builder
	 * @param paramsMarkers the vector incoming parameter makers (value expression variables)
	 */
	public CustomParameterMarkerPage(CustomSQLBuilder sqlBuilder, Vector<ValueExpressionVariable> paramsMarkers) {
		super(paramsMarkers);
		this.sqlBuilder = sqlBuilder;
		// values is kept index-aligned with variables: values[i] holds the value for variables[i].
		this.variables = paramsMarkers;
		this.values = new Vector<>();
	}

	/**
	 * Creates the controls that display the parameter table. <p>
	 * The table navigator of the table is hidden.
	 * @param parent parent composite for this dialog
	 */
	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(ViewUtility.createFill());
		
		this.tableComposite = new Composite(composite, SWT.NONE);
		tableComposite.setLayout(new GridLayout());
		tableComposite.setLayoutData(ViewUtility.createFill());
		
		// Values must be loaded before the table viewer is given them as input.
		loadValues();
		
		tableViewer = new ParameterTableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER, tableComposite, variables);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setLayoutData(ViewUtility.createFill());
		tableViewer.setInput(values);
		
		Control[] children = tableViewer.getTable().getChildren();
		for (int i=0; i<children.length; i++) {
			// Only the first live TableNavigator is hidden. It is left in the table but made
			// invisible.
			if (children[i] instanceof TableNavigator && !children[i].isDisposed()) {
				children[i].setVisible(false);
				break;
			}
		}
		
		setControl(composite);
	}

	/**
	 * Loads the initial values. For each parameter:<br>
	 * 	- check if this parameter is in the input variables
	 * 	- use the string value of the virtual space field of that input variable if there is one,
	 * 	  otherwise an empty string
	 */
	private void loadValues() {
		EditorInputProps in = sqlBuilder.getDatabaseEditor().getDatabaseProps().getInputProps();
		// One value is added per marker, in marker order, to keep values aligned with variables.
		for (int k=0, size=variables.size(); k<size; k++) {
			final String parmName = variables.get(k).getName();
			// A marker with no matching input variable, no VS field or a null field value starts
			// empty, so it counts as unset.
			String value = "";
			final EditorInputVariable inVar = in.getInputVariable(parmName);
			if (inVar != null) {
				EditorVSField f = inVar.getVSField();
				if (f != null) {
					String temp = f.get_String();
					if (temp != null) {
						value = temp;
					}
				}
			}
			values.add(value);
		}
		updateFinishButton();
	}
	
	/**
	 * Run through all the values in the vector and update the FinishButton accordingly.
	 * @return true if all variables have values, false otherwise
	 */
	public boolean updateFinishButton() {
		boolean allVarsSet = true;
		Object o = null;
		for (Iterator<?> it = values.iterator(); it.hasNext(); ) {
			o = it.next(); 
			// Any empty string marks the page incomplete. The loop stops at the first one.
			if (o.equals("")) {  							// is this an empty value?
				allVarsSet = false;
				break;
			}
		}
		// Quoting runs on every call and rewrites values in place.
		quoteValues();
		setPageComplete(allVarsSet);
		return allVarsSet;
	}

	/**
	 * Appends quotes to values as needed. 
	 */
	private void quoteValues() {
		final ExpressionHelper helper = new ExpressionHelper();
		helper.setQuotesContext("");
		for (int i = 0, size=variables.size(); i < size; i++) {
			final Object input = values.elementAt(i);
			// Empty values are left unquoted so they still count as unset.
			if (!input.equals("")) {  							// skip empty values
				final DataType dataType = variables.elementAt(i).getDataType();
				// Quoting depends on each marker's SQL data type, taken from the variable at the
				// same index.
				values.setElementAt(helper.appendQuotes(dataType, input.toString()),i);
			}
		}
	}
	
	/**
	 * Set the visibility.
	 * 
	 * @param visible true to show the page
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The values vector is handed to the wizard each time the page is shown or hidden.
		performOk();														// pass the values to the wizard
	}
		
	/**
	 * If the installed wizard is a CustomParameterWizard then set the value markers.
	 */
	public boolean performOk() {
		if (getWizard() instanceof CustomParameterWizard) {
			((CustomParameterWizard)getWizard()).setValueMarkers(values);
		}
		return true;
	}
	
	/**
	 * Returns the modifiable vector containing the values entered.
	 * @return Vector<?> The parameters
	 */
	public Vector<?> getParameterMarkers() {
		// The returned vector is the page's own values vector, so changes made to it affect the
		// page.
		return values;
	}
}
