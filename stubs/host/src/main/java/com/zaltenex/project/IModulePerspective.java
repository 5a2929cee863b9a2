/* Stand-in for the host IDE's IModulePerspective: a plug-in's part of the host perspective's first layout. */
package com.zaltenex.project;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public interface IModulePerspective {
	void onInitialLayout(IPageLayout layout, IFolderLayout leftBelow, IFolderLayout left, IFolderLayout bottom);
}
