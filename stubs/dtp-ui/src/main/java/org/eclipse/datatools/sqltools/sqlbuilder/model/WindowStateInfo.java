/* Stand-in for DTP's SQL builder WindowStateInfo: a window size with the states of its panes. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

import java.util.TreeMap;

public class WindowStateInfo implements IWindowStateInfo {
	private final int height;
	private final int width;
	private final TreeMap<Integer, IControlStateInfo> controls = new TreeMap<>();

	public WindowStateInfo(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public void put(int controlType, IControlStateInfo info) {
		controls.put(controlType, info);
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public IControlStateInfo get(int controlType) {
		return controls.get(controlType);
	}

	/** The state of one pane. */
	public record ControlStateInfo(int getHeight, int getWidth, boolean isVisible, boolean isHideable) implements IControlStateInfo {
	}
}
