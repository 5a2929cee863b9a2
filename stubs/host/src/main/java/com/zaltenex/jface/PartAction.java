/* Stand-in for the host IDE's PartAction: a toolbar action of an editor part that runs a Runnable. */
package com.zaltenex.jface;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class PartAction extends Action {
	private Runnable runnable;

	public PartAction(IWorkbenchPart part, String text, String toolTip, ImageDescriptor image, ImageDescriptor disabledImage) {
		super(text);
		setToolTipText(toolTip);
		setImageDescriptor(image);
		setDisabledImageDescriptor(disabledImage);
	}

	/** Sets what the action runs; returns this action. */
	public PartAction with(Runnable runnable) {
		this.runnable = runnable;
		return this;
	}

	@Override
	public void run() {
		if (runnable != null)
			runnable.run();
	}
}
