/* Stand-in for the host IDE's FolderPropCnr: a folder of the module on disk; its children are its sub-folders and plug-in files. */
package com.zaltenex.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FolderPropCnr extends PropCnr implements IPropDesigner {
	private final File directory;
	/** The plug-in whose module folder this is, or null for a sub-folder. */
	private final PluginDescriptor descriptor;
	private final DesignerProp designer = new DesignerProp(this) {
		@Override
		public String getCNText(int columnIndex) {
			return descriptor != null && descriptor.folderName != null ? descriptor.folderName : directory.getName();
		}

		@Override
		public Image getCNImage(int columnIndex) {
			return descriptor != null && descriptor.folderIcon != null ? ApplicationUI.getInstance().getImage(descriptor.folderIcon) : PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
	};

	public FolderPropCnr(File directory, PluginDescriptor descriptor) {
		super(Atom.get(directory.getName()));
		this.directory = directory;
		this.descriptor = descriptor;
		refresh();
	}

	public File getDirectory() {
		return directory;
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** Brings the children in line with the disk: sub-folders, and files of a registered type. */
	public void refresh() {
		File[] files = directory.listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		for (GProp<?> p : getProps())
			if (!Arrays.asList(files).contains(p instanceof FolderPropCnr f ? f.directory : p instanceof FilePropCnr f ? f.getFile() : null))
				removeProp(p);
		int i = 0;
		for (File f : files) {
			GProp<?> p = getProp(f.getName());
			if (p == null && (f.isDirectory() || PluginManager.findByFileName(f.getName()) != null))
				insertChild(i, p = f.isDirectory() ? new FolderPropCnr(f, null) : new FilePropCnr(f));
			if (p instanceof FolderPropCnr c)
				c.refresh();
			else if (p instanceof FilePropCnr c)
				c.refresh();
			if (p != null)
				i++;
		}
	}

	private void insertChild(int index, GProp<?> prop) {
		try {
			insertProp(index, prop);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
