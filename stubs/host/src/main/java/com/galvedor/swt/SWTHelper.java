/* Stand-in for the host runtime's SWTHelper: small SWT helpers. */
package com.galvedor.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public final class SWTHelper {
	private SWTHelper() {
	}

	/** Makes the last column of the tree take the width the other columns leave free. */
	public static void addTreeColumnResizer(Tree tree) {
		tree.addListener(SWT.Resize, e -> {
			TreeColumn[] columns = tree.getColumns();
			if (columns.length == 0)
				return;
			int width = tree.getClientArea().width;
			for (int i = 0; i < columns.length - 1; i++)
				width -= columns[i].getWidth();
			columns[columns.length - 1].setWidth(Math.max(width, 20));
		});
	}
}
