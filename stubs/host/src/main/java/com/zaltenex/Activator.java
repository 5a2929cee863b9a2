/* Stand-in for the host IDE's main plug-in: its activator, error dialogs and selection helpers. */
package com.zaltenex;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.FilePropCnr;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.prop.PropertyEditorSetup;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.prop.PropCnr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.zaltenex";

	/** The property editor setup of the VirtualSpace editors. */
	public static PropertyEditorSetup setupVS = new PropertyEditorSetup(null, Activator.class.getClassLoader());

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		setupVS.assignBundleContext(context);
		// The host's own file type: VirtualSpaces in the module folder "vs"
		PluginManager.register(new PluginDescriptor(this, null, "VirtualSpace", "VirtualSpace definitions", null, null, EditorVirtualSpace.class, ".vs", null, "VirtualSpace", "vs", null, "VirtualSpaces", "VirtualSpace definitions"));
	}

	/** The folder that holds the JDBC drivers, e.g. derby/derbyclient.jar. */
	public static File getJDBCDriversDir() {
		return new File(System.getProperty("zaltenex.jdbc.dir"));
	}

	public static void openError(Shell shell, String title, String message, Throwable t) {
		ErrorDialog.openError(shell, title, message, new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t), t));
	}

	public static void openError(Shell shell, String title, IStatus status) {
		ErrorDialog.openError(shell, title, null, status);
	}

	public static void openError(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

	public static void errorMessageBox(Shell shell, String title, String message, Throwable t) {
		openError(shell, title, message, t);
	}

	/** Centres the shell on its parent, or on the display. */
	public static void centerDialog(Shell shell) {
		Rectangle p = shell.getParent() != null ? shell.getParent().getBounds() : shell.getDisplay().getBounds();
		Rectangle r = shell.getBounds();
		shell.setLocation(p.x + (p.width - r.width) / 2, p.y + (p.height - r.height) / 2);
	}

	/** The designer of the data container of a file node, else the designer itself. */
	public static DesignerProp fileToData(DesignerProp designer) {
		if (designer.getPropCnr() instanceof FilePropCnr f && f.getDataContainer() instanceof IPropDesigner d)
			return d.getDesigner();
		return designer;
	}

	public static DesignerProp getFirstSelectedProperty(ISelection selection) {
		List<DesignerProp> list = getSelectedProps(selection);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<DesignerProp> getSelectedProps(ISelection selection) {
		ArrayList<DesignerProp> list = new ArrayList<>();
		if (selection instanceof IStructuredSelection s)
			for (Object o : s.toList())
				if (o instanceof DesignerProp d)
					list.add(d);
		return list;
	}

	public static PropCnr[] getPropCnrs(List<DesignerProp> designers) {
		return designers.stream().map(DesignerProp::getPropCnr).filter(c -> c != null).toArray(PropCnr[]::new);
	}
}
