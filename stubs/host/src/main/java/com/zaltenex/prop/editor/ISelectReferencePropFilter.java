/* Stand-in for the host IDE's ISelectReferencePropFilter: narrows the choices of a "select reference" dialog. */
package com.zaltenex.prop.editor;

import org.eclipse.jface.viewers.ViewerFilter;

public interface ISelectReferencePropFilter {
	ViewerFilter getFilter(Class<?> filterOn);
}
