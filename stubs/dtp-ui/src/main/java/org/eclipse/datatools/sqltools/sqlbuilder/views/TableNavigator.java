/* Stand-in for DTP's SQL builder TableNavigator: a keyboard cursor over a table viewer's cells. */
package org.eclipse.datatools.sqltools.sqlbuilder.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Table;

public class TableNavigator extends TableCursor {
	public TableNavigator(Table table) {
		super(table, SWT.NONE);
	}
}
