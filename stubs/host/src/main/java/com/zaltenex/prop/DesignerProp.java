/* Stand-in for the host IDE's DesignerProp: shows a PropCnr in trees (texts, images, children) and tool tips. */
package com.zaltenex.prop;

import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class DesignerProp {
	protected PropCnr propertyContainer;

	public DesignerProp(PropCnr propertyContainer) {
		this.propertyContainer = propertyContainer;
	}

	public PropCnr getPropCnr() {
		return propertyContainer;
	}

	protected PropertyEditorSetup getPropertyEditorSetup() {
		return null;
	}

	/** The sort category in trees. */
	public int getCNCategory() {
		return 0;
	}

	public Image getCNImage(int columnIndex) {
		return null;
	}

	public String getCNText(int columnIndex) {
		return propertyContainer.getPropName();
	}

	public String getCNText(int columnIndex, int elementIndex) {
		return null;
	}

	public Image getCNImage(int columnIndex, int elementIndex) {
		return null;
	}

	public String getCNDescriptionType() {
		return propertyContainer.getClass().getSimpleName();
	}

	public boolean hasCNToolTip(ViewerCell cell) {
		return false;
	}

	public Composite createCNToolTip(Event event, ViewerCell cell, Composite parent) {
		return null;
	}

	/** Appends the verification errors of the container to a tool tip panel with a two-column grid. */
	public void appendTooltipPropErrors(Composite composite) {
		PropVerification v = new PropVerification();
		propertyContainer.verify(v);
		for (PropVerificationError e : v.getErrors(propertyContainer)) {
			Label l = new Label(composite, SWT.WRAP);
			l.setText((e.getTitle() + ": " + e.getMessage()).replace("&", "&&"));
			l.setForeground(composite.getDisplay().getSystemColor(e.getSeverity() == PropVerificationError.Severity.ERROR ? SWT.COLOR_RED : SWT.COLOR_DARK_YELLOW));
			l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		}
	}

	/** The designers of the child containers that have one. */
	public DesignerProp[] getChildren() {
		ArrayList<DesignerProp> list = new ArrayList<>();
		for (GProp<?> p : propertyContainer.getProps())
			if (p instanceof IPropDesigner d && d.getDesigner() != null)
				list.add(d.getDesigner());
		return list.toArray(new DesignerProp[list.size()]);
	}

	/** The designer of the nearest container above that has one, or null. */
	public DesignerProp getParentDesigner() {
		for (PropCnr p = propertyContainer.getParent(); p != null; p = p.getParent())
			if (p instanceof IPropDesigner d && d.getDesigner() != null)
				return d.getDesigner();
		return null;
	}
}
