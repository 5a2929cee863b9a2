/* Stand-in for DTP's SQL builder SQLBuilderWindowStateFactory: writes and reads a window state in a memento. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IControlStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.WindowStateInfo;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * The memento holds a "windowState" child (version, height, width) with one "control" child per
 * pane (name = the control type, isVisible, isHideable, height, width).
 */
public class SQLBuilderWindowStateFactory implements IElementFactory {

	@Override
	public IAdaptable createElement(IMemento memento) {
		IMemento state = memento.getChild("windowState");
		if (state == null)
			return new SQLBuilderWindowStateInput(null);
		WindowStateInfo info = new WindowStateInfo(getInt(state, "height"), getInt(state, "width"));
		for (IMemento control : state.getChildren("control")) {
			info.put(Integer.parseInt(control.getString("name")), new WindowStateInfo.ControlStateInfo(getInt(control, "height"), getInt(control, "width"),
					Boolean.parseBoolean(control.getString("isVisible")), Boolean.parseBoolean(control.getString("isHideable"))));
		}
		return new SQLBuilderWindowStateInput(info);
	}

	public static void saveState(IMemento memento, SQLBuilderWindowStateInput input) {
		IWindowStateInfo info = input.getWindowStateInfo();
		IMemento state = memento.createChild("windowState");
		state.putString("version", "1");
		state.putInteger("height", info.getHeight());
		state.putInteger("width", info.getWidth());
		for (int type = IWindowStateInfo.SOURCE_CONTROL; type <= IWindowStateInfo.DESIGN_CONTROL; type++) {
			IControlStateInfo c = info.get(type);
			if (c != null) {
				IMemento control = state.createChild("control");
				control.putString("name", Integer.toString(type));
				control.putString("isVisible", Boolean.toString(c.isVisible()));
				control.putString("isHideable", Boolean.toString(c.isHideable()));
				control.putInteger("height", c.getHeight());
				control.putInteger("width", c.getWidth());
			}
		}
	}

	private static int getInt(IMemento memento, String key) {
		Integer i = memento.getInteger(key);
		return i == null ? -1 : i;
	}
}
