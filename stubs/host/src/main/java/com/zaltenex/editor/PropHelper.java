/* Stand-in for the host IDE's PropHelper: runs prop operations undoably and opens the editor that owns a prop. */
package com.zaltenex.editor;

import com.zaltenex.Activator;
import com.zaltenex.editor.complex.ComplexOperation;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.FilePropCnr;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import java.io.File;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PropHelper {
	/** Puts the operation (its steps are already applied) in the workbench operation history. */
	public static boolean executeOperation(Shell shell, ComplexOperation operation) {
		try {
			return PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().execute(operation, null, null).isOK();
		} catch (ExecutionException e) {
			Activator.openError(shell, operation.getLabel(), "The operation failed.", e);
			return false;
		}
	}

	/** Opens the editor registered for the file's extension; null on failure. */
	public static IEditorPart openEditor(File file, boolean activate) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = (window != null ? window : workbench.getWorkbenchWindows()[0]).getActivePage();
		IEditorDescriptor d = workbench.getEditorRegistry().getDefaultEditor(file.getName());
		try {
			if (d == null)
				throw new PartInitException("No editor is registered for " + file.getName());
			return page.openEditor(new PropEditorInput(file), d.getId(), activate);
		} catch (PartInitException e) {
			Activator.openError(page.getWorkbenchWindow().getShell(), "Open editor", "Cannot open " + file, e);
			return null;
		}
	}

	/** Opens the editor of the file that holds the prop, or finds the open editor of its root props. */
	private static PropEditorPart openEditorOf(boolean activate, GProp<?> prop) {
		PropCnr p = prop instanceof PropCnr c ? c : prop.getParent();
		FilePropCnr f = ModuleModel.getFile(p);
		if (f != null)
			return openEditor(f.getFile(), activate) instanceof PropEditorPart e ? e : null;
		for (PropEditorPart e : PropEditorPart.openEditors)
			if (prop == e.getMainProps() || prop.isPropChildOf(e.getMainProps())) {
				e.getSite().getPage().activate(e);
				return e;
			}
		return null;
	}

	/** Opens the editor that owns the prop and focuses the prop there. */
	public static boolean doOpenAndFocus(boolean activate, GProp<?> prop, int index) {
		PropEditorPart e = openEditorOf(activate, prop);
		return e != null && e.doOpen(prop, index, null);
	}

	/** Opens the editor of the props, focusing the prop if one is given. */
	public static boolean doOpen(boolean activate, PropCnr props, GProp<?> focus) {
		PropEditorPart e = openEditorOf(activate, props);
		return e != null && (focus == null || e.doOpen(focus, -1, null));
	}

	/** The designer of the prop, or of its nearest container that has one; null if none. */
	public static DesignerProp getDesignerProp(GProp<?> prop) {
		for (GProp<?> p = prop; p != null; p = p.getParent())
			if (p instanceof IPropDesigner d && d.getDesigner() != null)
				return d.getDesigner();
		return null;
	}

	public static void setNearestSelection(StructuredViewer viewer, DesignerProp designer) {
		viewer.setSelection(new StructuredSelection(designer), true);
	}
}
