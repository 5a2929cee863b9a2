/* Stand-in for the host IDE's OutlinedComposite: a composite whose children fill it inside 1-pixel outline lines. */
package com.zaltenex.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class OutlinedComposite extends Composite {
	/** The line widths at the left, top, right and bottom. */
	private final int[] lines = new int[4];

	public OutlinedComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new Layout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				Control[] c = getChildren();
				Point p = c.length == 0 ? new Point(0, 0) : c[0].computeSize(wHint, hHint, flushCache);
				return new Point(p.x + lines[0] + lines[2], p.y + lines[1] + lines[3]);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				Rectangle r = getClientArea();
				for (Control c : getChildren())
					c.setBounds(r.x + lines[0], r.y + lines[1], r.width - lines[0] - lines[2], r.height - lines[1] - lines[3]);
			}
		});
		addPaintListener(e -> {
			Rectangle r = getClientArea();
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			if (lines[0] > 0)
				e.gc.drawLine(r.x, r.y, r.x, r.y + r.height);
			if (lines[1] > 0)
				e.gc.drawLine(r.x, r.y, r.x + r.width, r.y);
			if (lines[2] > 0)
				e.gc.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height);
			if (lines[3] > 0)
				e.gc.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
		});
	}

	/** The first child fills the area inside the lines (the layout does it for every child). */
	public void setFirstChildAsCenterArea() {
		layout(true);
	}

	/** Adds a line at a side: SWT.LEFT, SWT.TOP, SWT.RIGHT or SWT.BOTTOM. */
	public void addLine(int side, int start, int end) {
		lines[side == SWT.LEFT ? 0 : side == SWT.TOP ? 1 : side == SWT.RIGHT ? 2 : 3] = 1;
		layout(true);
		redraw();
	}
}
