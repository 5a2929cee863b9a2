/* Stand-in for the host IDE's PluginDescriptor: a plug-in's file type, data class and module folder. */
package com.zaltenex.plugin;

import com.zaltenex.actionactor.IEditorActionActorProvider;
import com.galvedor.IPluginDescriptor;
import com.galvedor.prop.PropCnr;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PluginDescriptor {
	public final AbstractUIPlugin plugin;
	public final IPluginInitialize init;
	public final String name;
	public final String description;
	public final IPluginDescriptor<?> runtimeDescriptor;
	public final String schemaResource;
	public final Class<? extends PropCnr> dataClass;
	/** The file extension with its dot. */
	public final String fileExtension;
	public final ImageDescriptor fileIcon;
	public final String fileTypeName;
	/** The name of the plug-in's folder in the module. */
	public final String directoryName;
	public final ImageDescriptor folderIcon;
	public final String folderName;
	public final String folderDescription;
	public final List<IEditorActionActorProvider> actionActorProviders = new ArrayList<>();

	public PluginDescriptor(AbstractUIPlugin plugin, IPluginInitialize init, String name, String description, IPluginDescriptor<?> runtimeDescriptor, String schemaResource, Class<? extends PropCnr> dataClass, String fileExtension, ImageDescriptor fileIcon, String fileTypeName, String directoryName, ImageDescriptor folderIcon, String folderName, String folderDescription) {
		this.plugin = plugin;
		this.init = init;
		this.name = name;
		this.description = description;
		this.runtimeDescriptor = runtimeDescriptor;
		this.schemaResource = schemaResource;
		this.dataClass = dataClass;
		this.fileExtension = fileExtension;
		this.fileIcon = fileIcon;
		this.fileTypeName = fileTypeName;
		this.directoryName = directoryName;
		this.folderIcon = folderIcon;
		this.folderName = folderName;
		this.folderDescription = folderDescription;
	}

	public void registerActionActorProvider(IEditorActionActorProvider provider) {
		actionActorProviders.add(provider);
	}
}
