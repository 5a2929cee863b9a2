/* Stand-in for the host IDE's IzFilter: the search field that filters a tree by name. */
package com.zaltenex.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class IzFilter extends Text {
	public IzFilter(Composite parent) {
		super(parent, SWT.SEARCH | SWT.ICON_CANCEL | SWT.SINGLE);
	}

	@Override
	protected void checkSubclass() {
		// a plain search field
	}
}
