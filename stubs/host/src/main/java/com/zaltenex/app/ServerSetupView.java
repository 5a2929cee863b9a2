/* Stand-in for the host IDE's server setup view: the setups the plug-ins supply to the server application for the module. */
package com.zaltenex.app;

import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.jface.ViewerToolTipSupport;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.server.prop.IServerApplicationSetup;
import com.galvedor.server.prop.IServerApplicationSetupProvider;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ServerSetupView extends ViewPart {
	public static final String ID = "com.zaltenex.serverSetupView";
	private FilteredCommonViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new FilteredCommonViewer(parent, SWT.SINGLE, null, 0);
		ViewerToolTipSupport.enableFor(viewer);
		setFocus();
	}

	/** Asks the plug-ins for the setups of the module again. */
	@Override
	public void setFocus() {
		ModuleModel model = ModuleModel.getInstance();
		model.refresh();
		ArrayList<Object> designers = new ArrayList<>();
		for (PluginDescriptor d : PluginManager.getDescriptors())
			if (d.plugin instanceof IServerApplicationSetupProvider p)
				for (IServerApplicationSetup s : p.getServerApplicationSetupInstances(model.getRoot()))
					if (s instanceof IPropDesigner pd)
						designers.add(pd.getDesigner());
		viewer.setInput(designers.toArray());
		viewer.expandAll();
		viewer.getControl().setFocus();
	}

	public FilteredCommonViewer getViewer() {
		return viewer;
	}
}
