/* Stand-in for the host IDE's perspective: the module view on the left and the plug-ins' own layout parts. */
package com.zaltenex.app;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.project.IModulePerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HostPerspective implements IPerspectiveFactory {
	public static final String ID = "com.zaltenex.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editors = layout.getEditorArea();
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editors);
		IFolderLayout leftBelow = layout.createFolder("leftBelow", IPageLayout.BOTTOM, 0.6f, "left");
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editors);
		left.addView(ModuleView.ID);
		for (PluginDescriptor d : PluginManager.getDescriptors())
			if (d.init instanceof IModulePerspective p)
				p.onInitialLayout(layout, leftBelow, left, bottom);
	}
}
