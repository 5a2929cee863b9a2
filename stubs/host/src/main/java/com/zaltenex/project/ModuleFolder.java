/* Stand-in for the host IDE's ModuleFolder: a plug-in's folder in the module and its container of folders and files. */
package com.zaltenex.project;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.prop.FolderPropCnr;

import java.io.File;

public class ModuleFolder {
	private final ModuleModel model;
	private final File directory;
	private final PluginDescriptor descriptor;
	private FolderPropCnr container;

	ModuleFolder(ModuleModel model, File directory, PluginDescriptor descriptor) {
		this.model = model;
		this.directory = directory;
		this.descriptor = descriptor;
	}

	public File getDirectory() {
		return directory;
	}

	public PluginDescriptor getDescriptor() {
		return descriptor;
	}

	/** The folder's container, brought in line with the disk. */
	public synchronized FolderPropCnr getContainer() {
		if (container == null)
			container = model.getRoot().addProp2(new FolderPropCnr(directory, descriptor));
		else
			container.refresh();
		return container;
	}
}
