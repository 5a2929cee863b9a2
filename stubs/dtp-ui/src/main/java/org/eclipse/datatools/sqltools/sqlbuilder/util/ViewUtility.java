/* Stand-in for DTP's SQL builder ViewUtility: layout data helpers. */
package org.eclipse.datatools.sqltools.sqlbuilder.util;

import org.eclipse.swt.layout.GridData;

public class ViewUtility {
	/** Layout data that fills the cell both ways. */
	public static GridData createFill() {
		return new GridData(GridData.FILL_BOTH);
	}
}
