/*
 * Builds the node that lists the connection profiles used by a module's database definitions, and
 * draws its summary panel. The static factory walks the module folder tree and gathers the profile
 * names referenced by EditorDatabaseProps data containers into a set. It then looks each name up
 * in the Eclipse ProfileManager and adds one child setup for each name that resolves. Each
 * instance owns a DatabaseDesignerProp that supplies the panel icon and the error tooltips. Clone
 * gives the copy a designer of its own.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.project.ModuleFolder;
import com.zaltenex.project.ModuleRootPropCnr;
import com.zaltenex.prop.FilePropCnr;
import com.zaltenex.prop.FolderPropCnr;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.ILog;
import com.galvedor.db.prop.ConnectionProfilesSetup;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import java.util.HashSet;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EditorConnectionProfilesSetup extends ConnectionProfilesSetup implements IPropDesigner {
	/**
	 * Designer helper bound to this node. createSetupPanel uses it for the title image and for
	 * appending verification errors as tooltips.
	 */
	private DatabaseDesignerProp designer = new DatabaseDesignerProp(this);

	/**
	 * The only child type this container offers, returned by getPossibleChildren.
	 */
	private static final Class<?>[] possibleChildClasses = { EditorConnectionProfileSetup.class
	};

	public EditorConnectionProfilesSetup() {
	}

	public EditorConnectionProfilesSetup(Atom atom) {
		super(atom);
	}

	public DatabaseDesignerProp getDesigner() {
		return designer;
	}

	@Override
	public EditorConnectionProfilesSetup clone() {
		EditorConnectionProfilesSetup profiles = (EditorConnectionProfilesSetup) super.clone();
		// The copy gets a designer bound to itself rather than keeping the one that came from the
		// source node.
		profiles.designer = new DatabaseDesignerProp(profiles);
		return profiles;
	}

	public Class<?>[] getPossibleChildren() {
		return possibleChildClasses;
	}

	/**
	 * Lays out a two-column grid. The bold title with icon spans both columns, a separator
	 * follows, and then a "Description:" row. The value label is created even when there is no
	 * description, so the grid stays aligned and the row is simply blank. Error tooltips are
	 * attached last, after every child exists.
	 */
	Composite createSetupPanel(final Composite parentComposite) {
		ApplicationUI ui = ApplicationUI.getInstance();
		Composite composite = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 8;
		layout.marginHeight = 4;
		layout.marginWidth = 8;
		composite.setLayout(layout);
		GridData gridData;
		CLabel typeLabel = new CLabel(composite, SWT.NONE);
		typeLabel.setText("Connection profiles setup:");
		typeLabel.setImage(designer.getCNImage(0));
		typeLabel.setFont(ui.getBoldFont());
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.horizontalSpan = 2;
		typeLabel.setLayoutData(gridData);
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Label headerLabel;
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.verticalIndent = 4;
		headerLabel = new Label(composite, SWT.NONE);
		headerLabel.setText("Description:");
		headerLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.verticalIndent = 4;
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(gridData);
		String description = getDescription();
		if (description != null) {
			// SWT labels treat '&' as a mnemonic marker, so each one is doubled to show literally;
			// "A&B" becomes "A&&B" and displays as "A&B".
			label.setText(description.replace("&", "&&"));
		}
		designer.appendTooltipPropErrors(composite);
		return composite;
	}

	public static EditorConnectionProfilesSetup createEditorConnectionProfilesSetup(ModuleRootPropCnr modulePropCnr) {
		// The result always exists and is named "default". When the module has no folder for this
		// plugin, it stays empty.
		EditorConnectionProfilesSetup result = new EditorConnectionProfilesSetup(Atom.get("default"));
		ModuleFolder moduleFolder = modulePropCnr.getModel().getModuleFolder(PluginActivator.getPluginDescriptor());
		if (moduleFolder != null) {
			// The set removes duplicates: two definition files that both name profile "dev" yield
			// a single child.
			HashSet<String> names = new HashSet<String>();
			collectProfileNames(moduleFolder.getContainer(), names);
			int index = 0;
			for (final String name : names) {
				IConnectionProfile cp = null;
				try {
					// A NullPointerException from the lookup counts the same as an unknown name:
					// the name is logged and skipped.
					cp = ProfileManager.getInstance().getProfileByName(name);
				} catch (NullPointerException exc) {
					// treated as an undefined profile
				}
				if (cp == null) {
					ILog.WARNING(EditorConnectionProfilesSetup.class, "Connection Profile name '" + name + "' is not defined in Eclipse, ignoring it");
					continue;
				}

				// The index advances only for resolved profiles, so child atoms run "0", "1", ...
				// with no gaps. For names {a, b, c} with b undefined, the two children get atoms
				// "0" and "1". Which name gets which number follows the set's iteration order.
				EditorConnectionProfileSetup connectionProfile = new EditorConnectionProfileSetup(Atom.get(Integer.toString(index++)));
				connectionProfile.setName(name);
				connectionProfile.setFromEclipseBase(cp.getBaseProperties());
				result.addProp2(connectionProfile);
			}
		}
		return result;
	}

	/**
	 * Recurses into subfolders at any depth. For file nodes, it adds the profile name only when
	 * the file's data container is an EditorDatabaseProps; any other child is ignored.
	 */
	private static void collectProfileNames(FolderPropCnr folderPropCnr, HashSet<String> names) {
		for (GProp child : folderPropCnr.getProps()) {
			if (child instanceof FolderPropCnr)
				collectProfileNames((FolderPropCnr) child, names);
			else if (child instanceof FilePropCnr) {
				PropCnr dataContainer = ((FilePropCnr) child).getDataContainer();
				if (dataContainer instanceof EditorDatabaseProps) {
					names.add(((EditorDatabaseProps) dataContainer).getConnectionProfileName());
				}
			}
		}
	}
}
