/* Stand-in for the host IDE's IPluginInitialize: what the IDE calls on a registered plug-in. */
package com.zaltenex.plugin;

import com.zaltenex.project.ModuleModel;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.menus.CommandContributionItem;

public interface IPluginInitialize {
	void registerPlugin() throws CoreException;

	/** Called once the module exists, after the plug-in's module folder was created. */
	void initializeModule(ModuleModel model) throws CoreException;

	/** Adds the plug-in's entries of the File > New menu. */
	void createNewWizards(ArrayList<CommandContributionItem> items);
}
