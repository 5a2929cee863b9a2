/* Stand-in for DTP's SQL builder CustomSashForm: a SashForm whose first or second pane can be hidden. */
package org.eclipse.datatools.sqltools.sqlbuilder.views;

import java.util.Arrays;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;

public class CustomSashForm extends SashForm {
	private boolean noHideUp;
	private boolean noHideDown;
	private boolean noHideRight;

	public CustomSashForm(Composite parent, int style) {
		this(parent, style, 0);
	}

	/** The custom style changes nothing here. */
	public CustomSashForm(Composite parent, int style, int customStyle) {
		super(parent, style);
	}

	public boolean isNoHideUp() {
		return noHideUp;
	}

	public void setNoHideUp(boolean noHideUp) {
		this.noHideUp = noHideUp;
	}

	public boolean isNoHideDown() {
		return noHideDown;
	}

	public void setNoHideDown(boolean noHideDown) {
		this.noHideDown = noHideDown;
	}

	public void setNoHideRight(boolean noHideRight) {
		this.noHideRight = noHideRight;
	}

	/** Hides the first pane, unless that is not allowed. */
	public void hideUp() {
		if (!noHideUp)
			maximize(1);
	}

	/** Hides the second pane, unless that is not allowed. */
	public void hideDown() {
		if (!noHideDown && !noHideRight)
			maximize(0);
	}

	/** True when the pane at index is shown. */
	public boolean isPaneVisible(int index) {
		Control max = getMaximizedControl();
		Control[] panes = getPanes();
		return index < panes.length && (max == null || max == panes[index]);
	}

	private void maximize(int index) {
		Control[] panes = getPanes();
		if (index < panes.length)
			setMaximizedControl(panes[index]);
	}

	/** The children that are panes, without the sashes. */
	public Control[] getPanes() {
		return Arrays.stream(getChildren()).filter(c -> !(c instanceof Sash)).toArray(Control[]::new);
	}
}
