/* Stand-in for the host IDE's ModuleModel: the module folder <workspace>/module with one sub-folder per registered plug-in. */
package com.zaltenex.project;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.prop.FilePropCnr;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.ILog;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropXml;
import com.galvedor.prop.ReferenceProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class ModuleModel {
	private static ModuleModel instance;
	private final File directory;
	private final ModuleRootPropCnr root = new ModuleRootPropCnr(this);
	private final HashMap<String, ModuleFolder> folders = new HashMap<>();

	private ModuleModel(File directory) {
		this.directory = directory;
		directory.mkdirs();
		// references are paths from below the module root, e.g. "vs/Main.vs/Main"
		ReferenceProp.setResolver((from, reference) -> root.getPropFromPath(reference));
	}

	/** The module of the workspace; created, with the folders of the registered plug-ins, on first use. */
	public static synchronized ModuleModel getInstance() {
		if (instance == null) {
			instance = new ModuleModel(new File(Platform.getInstanceLocation().getURL().getFile(), "module"));
			for (PluginDescriptor d : PluginManager.getDescriptors())
				instance.addPlugin(d);
		}
		return instance;
	}

	/** The module if it exists yet, else null. */
	public static synchronized ModuleModel peekInstance() {
		return instance;
	}

	/** Creates the plug-in's module folder and lets the plug-in initialize itself for the module. */
	public synchronized void addPlugin(PluginDescriptor descriptor) {
		File folder = new File(directory, descriptor.directoryName);
		// a new module starts with one empty VirtualSpace, "Main"
		if (folder.mkdirs() && descriptor.dataClass == EditorVirtualSpace.class)
			try (OutputStream out = new FileOutputStream(new File(folder, "Main.vs"))) {
				PropXml.write(new EditorVirtualSpace(Atom.get("Main")), out);
			} catch (IOException e) {
				ILog.SEVERE(ModuleModel.class, "Cannot create the VirtualSpace Main", e);
			}
		getModuleFolder(descriptor).getContainer();
		try {
			if (descriptor.init != null)
				descriptor.init.initializeModule(this);
		} catch (CoreException e) {
			ILog.SEVERE(ModuleModel.class, "Cannot initialize " + descriptor.name, e);
		}
	}

	public File getDirectory() {
		return directory;
	}

	public ModuleRootPropCnr getRoot() {
		return root;
	}

	public ModuleFolder getModuleFolder(PluginDescriptor descriptor) {
		return descriptor == null ? null : getModuleFolder(descriptor.directoryName);
	}

	/** The module folder of that directory name, or null when the directory does not exist. */
	public synchronized ModuleFolder getModuleFolder(String directoryName) {
		File dir = new File(directory, directoryName);
		if (!dir.isDirectory())
			return null;
		PluginDescriptor d = null;
		for (PluginDescriptor p : PluginManager.getDescriptors())
			if (directoryName.equals(p.directoryName))
				d = p;
		PluginDescriptor descriptor = d;
		return folders.computeIfAbsent(directoryName, n -> new ModuleFolder(this, dir, descriptor));
	}

	/** Brings every module folder in line with the disk. */
	public synchronized void refresh() {
		for (ModuleFolder f : folders.values())
			f.getContainer();
	}

	/** The file node of a file in the module, or null. */
	public FilePropCnr findFile(File file) {
		refresh();
		ArrayList<FilePropCnr> files = new ArrayList<>();
		root.getAllProps(FilePropCnr.class, files);
		for (FilePropCnr f : files)
			if (f.getFile().getAbsoluteFile().equals(file.getAbsoluteFile()))
				return f;
		return null;
	}

	/** The file node that holds the prop, or null. */
	public static FilePropCnr getFile(PropCnr prop) {
		for (PropCnr p = prop; p != null; p = p.getParent())
			if (p instanceof FilePropCnr f)
				return f;
		return null;
	}
}
