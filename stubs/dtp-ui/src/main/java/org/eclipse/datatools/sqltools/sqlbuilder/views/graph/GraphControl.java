/* Stand-in for DTP's SQL builder GraphControl: a plain placeholder pane where the graphical designer would be. */
package org.eclipse.datatools.sqltools.sqlbuilder.views.graph;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GraphControl extends Composite {
	public GraphControl(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		new Label(this, SWT.CENTER).setText("The graphical query designer is not available; edit the SQL above.");
	}

	/** The placeholder needs no builder. */
	public void setSQLBuilder(SQLBuilder sqlBuilder) {
	}

	/** Nothing to redraw: the placeholder shows no statement. */
	public void refresh() {
	}
}
