/* Stand-in for DTP's SQL builder DesignViewer: a plain pane that names the statement (no visual designer). */
package org.eclipse.datatools.sqltools.sqlbuilder.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DesignViewer extends Composite {
	private final Label label;

	public DesignViewer(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		label = new Label(this, SWT.WRAP);
	}

	/** Shows a one-line description of the statement. */
	public void setDescription(String text) {
		label.setText(text == null ? "" : text.replace("&", "&&"));
	}

	public String getDescription() {
		return label.getText();
	}
}
