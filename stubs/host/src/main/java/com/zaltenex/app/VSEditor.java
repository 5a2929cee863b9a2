/* Stand-in for the host IDE's VirtualSpace editor: a tree of the VirtualSpace with a property editor below; its menu adds action actors and opens what they refer to. */
package com.zaltenex.app;

import com.zaltenex.Activator;
import com.zaltenex.actionactor.IEditorActionActorProvider;
import com.zaltenex.actionactor.IEditorActionActorSettings;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.jface.ViewerToolTipSupport;
import com.zaltenex.plugin.PluginDescriptor;
import com.zaltenex.plugin.PluginManager;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.PropertyEditor;
import com.zaltenex.vs.prop.EditorVSAction;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class VSEditor extends PropEditorPart {
	private FilteredCommonViewer viewer;

	public VSEditor() {
		super(EditorVirtualSpace.class);
	}

	@Override
	protected void initEditor(PropCnr mainProps) {
	}

	@Override
	protected void createEditorComposite(Composite parent) {
		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		viewer = new FilteredCommonViewer(sash, SWT.SINGLE | SWT.FULL_SELECTION, null, 0);
		for (String s : new String[] { "Name", "Type", "Value" }) {
			TreeColumn c = new TreeColumn(viewer.getTree(), SWT.LEFT);
			c.setText(s);
			c.setWidth(200);
		}
		viewer.getTree().setHeaderVisible(true);
		PropertyEditor propertyEditor = new PropertyEditor(this, sash, Activator.setupVS, true, null);
		sash.setWeights(3, 1);
		viewer.addSelectionChangedListener(e -> propertyEditor.setEditedProperties(Activator.getPropCnrs(Activator.getSelectedProps(e.getSelection()))));
		viewer.setInput(new Object[] { ((EditorVirtualSpace) getMainProps()).getDesigner() });
		viewer.expandToLevel(2);
		ViewerToolTipSupport.enableFor(viewer);
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			DesignerProp d = Activator.getFirstSelectedProperty(viewer.getSelection());
			PropCnr c = d == null ? null : d.getPropCnr();
			if (c instanceof EditorVSAction a)
				for (PluginDescriptor p : PluginManager.getDescriptors())
					for (IEditorActionActorProvider provider : p.actionActorProviders)
						m.add(action("Add " + p.fileTypeName + " actor", () -> a.addActionActor(provider)));
			if (c instanceof IEditorActionActorSettings s && s.canGoto())
				m.add(action(s.getGotoText(), () -> s.gotoActionActorDefinition(getShell())));
		});
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
	}

	private static Action action(String text, Runnable run) {
		return new Action(text) {
			@Override
			public void run() {
				run.run();
			}
		};
	}

	@Override
	protected void onSetFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public boolean doOpen(GProp<?> prop, int index, String columnName) {
		DesignerProp d = PropHelper.getDesignerProp(prop);
		if (d == null || prop != getMainProps() && !prop.isPropChildOf(getMainProps()))
			return false;
		PropHelper.setNearestSelection(viewer, d);
		return true;
	}
}
