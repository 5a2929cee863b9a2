/* Stand-in for the host IDE's navigator ViewerComparator: sorts DesignerProps by category, then by text. */
package com.zaltenex.navigator;

import com.zaltenex.prop.DesignerProp;

import org.eclipse.jface.viewers.Viewer;

public class ViewerComparator extends org.eclipse.jface.viewers.ViewerComparator {
	@Override
	public int category(Object element) {
		return element instanceof DesignerProp dp ? dp.getCNCategory() : 0;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int c = Integer.compare(category(e1), category(e2));
		if (c != 0 || !(e1 instanceof DesignerProp d1) || !(e2 instanceof DesignerProp d2))
			return c;
		return getComparator().compare(String.valueOf(d1.getCNText(0)), String.valueOf(d2.getCNText(0)));
	}
}
