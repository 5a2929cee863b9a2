/* Stand-in for the host IDE's verify command: verifies the props of the module and lists the problems found. */
package com.zaltenex.app;

import com.zaltenex.project.ModuleModel;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class VerifyHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {
		ModuleModel model = ModuleModel.getInstance();
		model.refresh();
		StringBuilder list = new StringBuilder();
		for (PropVerificationError e : PropVerification.verify(model.getRoot()).getErrors())
			list.append(e.getSeverity()).append(' ').append(e.getContainer().getReferencePropName()).append(": ").append(e.getTitle()).append(": ").append(e.getMessage()).append('\n');
		MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "Verification", list.length() == 0 ? "No problems found." : list.toString());
		return null;
	}
}
