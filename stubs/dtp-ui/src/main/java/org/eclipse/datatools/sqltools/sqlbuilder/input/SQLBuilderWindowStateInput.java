/* Stand-in for DTP's SQL builder SQLBuilderWindowStateInput: wraps a window state for the element factory. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;

public class SQLBuilderWindowStateInput implements IAdaptable {
	private final IWindowStateInfo windowStateInfo;

	public SQLBuilderWindowStateInput(IWindowStateInfo windowStateInfo) {
		this.windowStateInfo = windowStateInfo;
	}

	public IWindowStateInfo getWindowStateInfo() {
		return windowStateInfo;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
