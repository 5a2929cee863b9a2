/* Stand-in for the host IDE's LineWidget: a thin separator line. */
package com.zaltenex.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class LineWidget extends Canvas {
	private final boolean horizontal;
	private final int thickness;

	/**
	 * @param horizontal true for a horizontal line
	 * @param indent not used here
	 * @param thickness the line width in pixels, SWT.DEFAULT for 1
	 */
	public LineWidget(Composite parent, boolean horizontal, int indent, int thickness) {
		super(parent, SWT.NONE);
		this.horizontal = horizontal;
		this.thickness = thickness > 0 ? thickness : 1;
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return horizontal ? new Point(wHint > 0 ? wHint : 1, thickness) : new Point(thickness, hHint > 0 ? hHint : 1);
	}
}
