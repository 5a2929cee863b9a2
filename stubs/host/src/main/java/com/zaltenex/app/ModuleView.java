/* Stand-in for the host IDE's module view: the tree of the module folder; double-click opens a file in its editor. */
package com.zaltenex.app;

import com.zaltenex.Activator;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.jface.ViewerToolTipSupport;
import com.zaltenex.navigator.ViewerComparator;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.FilePropCnr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ModuleView extends ViewPart {
	public static final String ID = "com.zaltenex.moduleView";
	private FilteredCommonViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new FilteredCommonViewer(parent, SWT.MULTI, null, 0);
		viewer.setComparator(new ViewerComparator());
		viewer.setInput(ModuleModel.getInstance().getRoot().getDesigner());
		viewer.addDoubleClickListener(e -> {
			DesignerProp d = Activator.getFirstSelectedProperty(e.getSelection());
			if (d != null && d.getPropCnr() instanceof FilePropCnr f)
				PropHelper.openEditor(f.getFile(), true);
			else if (d != null && d.getPropCnr() != null)
				PropHelper.doOpenAndFocus(true, d.getPropCnr(), -1);
		});
		ViewerToolTipSupport.enableFor(viewer);
		getSite().setSelectionProvider(viewer);
	}

	public FilteredCommonViewer getViewer() {
		return viewer;
	}

	/** Brings the module in line with the disk, then focuses the tree. */
	@Override
	public void setFocus() {
		ModuleModel.getInstance().refresh();
		viewer.getControl().setFocus();
	}
}
