/* Stand-in for the host IDE's editor input: a plug-in file of the module (or any file) given by its path. */
package com.zaltenex.editor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PropEditorInput implements IPathEditorInput {
	private final File file;

	public PropEditorInput(File file) {
		this.file = file.getAbsoluteFile();
	}

	public File getFile() {
		return file;
	}

	@Override
	public IPath getPath() {
		return IPath.fromFile(file);
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return file.getPath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PropEditorInput i && i.file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
