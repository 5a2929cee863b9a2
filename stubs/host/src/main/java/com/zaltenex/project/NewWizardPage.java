/* Stand-in for the host IDE's NewWizardPage: asks the name and the folder (in a plug-in's module folder) of a new file. */
package com.zaltenex.project;

import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.prop.FolderPropCnr;
import com.galvedor.prop.Atom;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewWizardPage extends WizardPage {
	private final ModuleFolder folder;
	private final ArrayList<File> locations = new ArrayList<>();
	private Text name;
	private Combo location;

	public NewWizardPage(NewWizard wizard, String pageName, String title, String description, ModuleFolder folder, FolderPropCnr container, boolean subFolders) {
		super(pageName, title, null);
		setDescription(description);
		this.folder = folder;
		wizard.page = this;
		addFolders(container.getDirectory(), subFolders);
	}

	private void addFolders(File dir, boolean subFolders) {
		locations.add(dir);
		File[] dirs = dir.listFiles(File::isDirectory);
		for (int i = 0; subFolders && dirs != null && i < dirs.length; i++)
			addFolders(dirs[i], true);
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		new Label(c, SWT.NONE).setText("Name:");
		name = new Text(c, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(c, SWT.NONE).setText("Location:");
		location = new Combo(c, SWT.READ_ONLY);
		location.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (File f : locations)
			location.add(folder.getDirectory().getParentFile().toPath().relativize(f.toPath()).toString());
		location.select(0);
		name.addModifyListener(e -> validate());
		location.addModifyListener(e -> validate());
		setControl(c);
		validate();
	}

	private void validate() {
		String n = getFileName();
		PluginDescriptor d = folder.getDescriptor();
		String error = n.isEmpty() ? "Enter a name." : !n.equals(Atom.createValidName(n, false)) ? "The name may hold letters, digits and '_' only."
				: new File(getFolder(), n + (d == null ? "" : d.fileExtension)).exists() ? "A file of that name exists." : null;
		setErrorMessage(n.isEmpty() ? null : error);
		setPageComplete(error == null);
	}

	public String getFileName() {
		return name == null ? "" : name.getText().trim();
	}

	/** The chosen folder. */
	public File getFolder() {
		return locations.get(location == null ? 0 : Math.max(0, location.getSelectionIndex()));
	}
}
