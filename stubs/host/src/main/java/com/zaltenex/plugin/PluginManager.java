/* Stand-in for the host IDE's PluginManager: keeps the registered plug-ins and tells the module about them. */
package com.zaltenex.plugin;

import com.zaltenex.project.ModuleModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
	private static final List<PluginDescriptor> descriptors = new CopyOnWriteArrayList<>();

	/** Registers a plug-in; its module folder is created and the plug-in initialized once the module exists. */
	public static void register(PluginDescriptor descriptor) {
		descriptors.add(descriptor);
		ModuleModel model = ModuleModel.peekInstance();
		if (model != null)
			model.addPlugin(descriptor);
	}

	public static List<PluginDescriptor> getDescriptors() {
		return descriptors;
	}

	/** The plug-in whose file extension ends the file name, or null. */
	public static PluginDescriptor findByFileName(String fileName) {
		for (PluginDescriptor d : descriptors)
			if (d.fileExtension != null && fileName.endsWith(d.fileExtension))
				return d;
		return null;
	}

	/** The plug-in whose data class the data container is an instance of, or null. */
	public static PluginDescriptor findByData(Object data) {
		for (PluginDescriptor d : descriptors)
			if (d.dataClass != null && d.dataClass.isInstance(data))
				return d;
		return null;
	}
}
