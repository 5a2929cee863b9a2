/* Stand-in for the host IDE's NewWizard: a File > New wizard that writes a new plug-in file into the module. */
package com.zaltenex.project;

import com.zaltenex.Activator;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class NewWizard extends Wizard implements INewWizard {
	/** The module the new file goes into. */
	protected ModuleModel model = ModuleModel.getInstance();
	/** The page with the name and location. */
	NewWizardPage page;

	public NewWizard(String windowTitle, ImageDescriptor pageImage) {
		setWindowTitle(windowTitle);
		setDefaultPageImageDescriptor(pageImage);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		model = ModuleModel.getInstance();
	}

	/**
	 * Writes the data to "&lt;location&gt;/&lt;name&gt;&lt;extension&gt;" as chosen on the page and refreshes
	 * the module; returns the file, or null on failure.
	 */
	public File createNewFile(PropCnr data) {
		PluginDescriptor d = PluginManager.findByData(data);
		File file = new File(page.getFolder(), page.getFileName() + (d == null ? "" : d.fileExtension));
		try (OutputStream out = new FileOutputStream(file)) {
			PropXml.write(data, out);
		} catch (IOException e) {
			Activator.openError(getShell(), getWindowTitle(), "Cannot create " + file, e);
			return null;
		}
		model.refresh();
		return file;
	}
}
