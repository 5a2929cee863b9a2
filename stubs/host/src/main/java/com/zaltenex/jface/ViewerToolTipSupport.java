/* Stand-in for the host IDE's ViewerToolTipSupport: shows the composite tool tips of the DesignerProps in a viewer. */
package com.zaltenex.jface;

import com.zaltenex.prop.DesignerProp;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ViewerToolTipSupport extends ToolTip {
	private final ColumnViewer viewer;

	private ViewerToolTipSupport(ColumnViewer viewer) {
		super(viewer.getControl(), ToolTip.NO_RECREATE, false);
		this.viewer = viewer;
	}

	public static void enableFor(ColumnViewer viewer) {
		new ViewerToolTipSupport(viewer);
	}

	private ViewerCell cell(Event event) {
		return viewer.getCell(new Point(event.x, event.y));
	}

	@Override
	protected Object getToolTipArea(Event event) {
		ViewerCell cell = cell(event);
		return cell == null ? null : cell.getElement() + "#" + cell.getColumnIndex();
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		ViewerCell cell = cell(event);
		return super.shouldCreateToolTip(event) && cell != null && cell.getElement() instanceof DesignerProp dp && dp.hasCNToolTip(cell);
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		ViewerCell cell = cell(event);
		Composite c = cell != null && cell.getElement() instanceof DesignerProp dp ? dp.createCNToolTip(event, cell, parent) : null;
		return c != null ? c : new Composite(parent, 0);
	}
}
