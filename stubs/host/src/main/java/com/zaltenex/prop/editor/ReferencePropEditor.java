/* Stand-in for the host IDE's reference cell editor: a text field and a "..." button that picks a file's data in the module tree, narrowed by the container's ISelectReferencePropFilter. */
package com.zaltenex.prop.editor;

import com.zaltenex.Activator;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.project.ModuleModel;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.FilePropCnr;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.ReferenceProp;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ReferencePropEditor extends StringPropEditor {
	private PropCnr picked;

	@Override
	protected void create() {
		super.create();
		createGridLayout(2, 2);
		createMoreButton("Select the reference");
	}

	@Override
	public void onMore() {
		PropCnr edited = propController.getParents()[0];
		picked = null;
		Dialog d = new Dialog(shell) {
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				FilteredCommonViewer v = new FilteredCommonViewer(area, SWT.SINGLE | SWT.BORDER, null, 0);
				v.getControl().setLayoutData(new GridData(400, 300));
				if (edited instanceof ISelectReferencePropFilter f)
					v.addFilter(f.getFilter(ReferenceProp.class));
				v.setInput(ModuleModel.getInstance().getRoot().getDesigner());
				v.expandToLevel(2);
				v.addSelectionChangedListener(e -> {
					DesignerProp dp = Activator.getFirstSelectedProperty(e.getSelection());
					PropCnr c = dp == null ? null : Activator.fileToData(dp).getPropCnr();
					picked = c != null && c.getParent() instanceof FilePropCnr ? c : null;
					getButton(OK).setEnabled(picked != null);
				});
				return area;
			}
		};
		if (d.open() == Dialog.OK && picked != null)
			setCurrentValue(picked.getReferencePropName());
	}
}
