/* Stand-in for the host IDE's VirtualSpace editor: a tree of the VirtualSpace with a property editor below. */
package com.zaltenex.app;

import com.zaltenex.Activator;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.jface.ViewerToolTipSupport;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.PropertyEditor;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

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
