/* Stand-in for DTP's SQL builder ParameterMarkerPage: a wizard page that asks for a value per statement variable. */
package org.eclipse.datatools.sqltools.sqlbuilder.views.execute;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.jface.wizard.WizardPage;

public class ParameterMarkerPage extends WizardPage {
	/** The variables (ValueExpressionVariable) of the statement. */
	protected final Vector<?> parmMarkers;
	/** The value entered for each variable, by index. */
	private final Vector<Object> values = new Vector<>();

	public ParameterMarkerPage(Vector<?> parmMarkers) {
		super("ParameterMarkerPage");
		this.parmMarkers = parmMarkers;
		setTitle("Specify Variable Values");
		setDescription("Enter a value for each variable of the statement.");
	}

	@Override
	public void createControl(Composite parent) {
		for (int i = values.size(); i < parmMarkers.size(); i++)
			values.add("");
		ParameterTableViewer viewer = new ParameterTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION, parent, parmMarkers);
		viewer.setInput(values);
		setControl(viewer.getTable());
		updateFinishButton();
	}

	/**
	 * The page is complete when every variable has a value.
	 */
	public boolean updateFinishButton() {
		boolean complete = !values.contains("");
		setPageComplete(complete);
		return complete;
	}

	public boolean performOk() {
		return true;
	}

	/** The values entered, by variable index. */
	public Vector getParameterMarkers() {
		return values;
	}
}
