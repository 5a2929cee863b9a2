/* Stand-in for the host IDE's FilePropCnr: a plug-in file of the module; its one child is the data container read with PropXml. */
package com.zaltenex.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.galvedor.ILog;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The data container is shared by the module view and the editor of the file. While no editor has
 * the file open, changes made to the data (e.g. by an operation of another editor) are saved at once.
 */
public class FilePropCnr extends PropCnr implements IPropDesigner {
	private final File file;
	private PropCnr data;
	private long loadedStamp;
	private IOException error;
	private boolean loading;
	private boolean savePosted;
	/** The editor that has the file open, or null. */
	public PropEditorPart editor;
	private final DesignerProp designer = new DesignerProp(this) {
		@Override
		public String getCNText(int columnIndex) {
			return file.getName();
		}

		@Override
		public Image getCNImage(int columnIndex) {
			PluginDescriptor d = PluginManager.findByFileName(file.getName());
			if (d != null && d.fileIcon != null)
				return ApplicationUI.getInstance().getImage(d.fileIcon);
			return data instanceof IPropDesigner p ? p.getDesigner().getCNImage(0) : null;
		}
	};

	public FilePropCnr(File file) {
		super(Atom.get(file.getName()));
		this.file = file;
		addPropListener(e -> {
			if (!loading && editor == null && !savePosted && Display.getDefault() != null) {
				savePosted = true;
				Display.getDefault().asyncExec(this::saveQuietly);
			}
		});
		refresh();
	}

	public File getFile() {
		return file;
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** The data container, or null if the file cannot be read (see {@link #getError()}). */
	public PropCnr getDataContainer() {
		return data;
	}

	public IOException getError() {
		return error;
	}

	/** Reads the file again if it changed on disk and no editor has it open. */
	public void refresh() {
		if (editor == null && file.lastModified() != loadedStamp)
			reload();
	}

	/** Reads the file, replacing the data container. */
	public void reload() {
		loading = true;
		try (InputStream in = new FileInputStream(file)) {
			loadedStamp = file.lastModified();
			PropCnr read = PropXml.read(in);
			if (data != null)
				data.dispose();
			removeAllProps();
			data = addProp2(read);
			error = null;
		} catch (Exception e) {
			error = e instanceof IOException io ? io : new IOException(e);
			ILog.WARNING(FilePropCnr.class, "Cannot read " + file + ": " + e);
		} finally {
			loading = false;
		}
	}

	/** Writes the data container to the file. */
	public void save() throws IOException {
		savePosted = false;
		try (OutputStream out = new FileOutputStream(file)) {
			PropXml.write(data, out);
		}
		loadedStamp = file.lastModified();
	}

	private void saveQuietly() {
		try {
			if (savePosted && editor == null)
				save();
		} catch (IOException e) {
			ILog.SEVERE(FilePropCnr.class, "Cannot save " + file, e);
		}
		savePosted = false;
	}
}
