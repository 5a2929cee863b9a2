/* Stand-in for the host IDE's PropertyEditor: lists the rows of the edited props with a cell editor each (strings editable). */
package com.zaltenex.prop;

import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.prop.editor.ISelectReferencePropFilter;
import com.zaltenex.prop.editor.ReferencePropEditor;
import com.zaltenex.prop.editor.StringPropEditor;
import com.galvedor.event.EventListener;
import com.galvedor.event.GEvent;
import com.galvedor.event.PropCnrEvent;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;

public class PropertyEditor extends ScrolledComposite {
	private final PropEditorPart editor;
	private final Composite body;
	private PropCnr[] parents = new PropCnr[0];
	private final ArrayList<StringPropEditor> rows = new ArrayList<>();
	@SuppressWarnings("rawtypes")
	private final EventListener listener = this::onEvent;

	public PropertyEditor(PropEditorPart editor, Composite parent, PropertyEditorSetup setup, boolean editAll, IMemento memento) {
		super(parent, SWT.V_SCROLL);
		this.editor = editor;
		setContent(body = new Composite(this, SWT.NONE));
		body.setLayout(new GridLayout(2, false));
		setExpandHorizontal(true);
		setExpandVertical(true);
		addListener(SWT.Dispose, e -> {
			for (PropCnr p : parents)
				p.removePropListener(listener);
		});
	}

	public PropEditorPart getEditor() {
		return editor;
	}

	/** The containers being edited. */
	public PropCnr[] getParents() {
		return parents;
	}

	/** Shows the rows of the first container; an edit applies to all of them. */
	public void setEditedProperties(PropCnr[] cnrs) {
		for (PropCnr p : parents)
			p.removePropListener(listener);
		rows.clear();
		for (Control c : body.getChildren())
			c.dispose();
		parents = cnrs;
		if (isDisposed() || cnrs.length == 0)
			return;
		for (PropCnr p : parents)
			p.addPropListener(listener);
		PropCnrEditorProperties ep = PropertyEditorSetup.getEditProperties(cnrs[0]);
		for (int i = 0; ep != null && i < ep.names.length; i++) {
			new Label(body, SWT.NONE).setText(ep.setup == null ? ep.keys[i] : ep.setup.getLabel(ep.keys[i]));
			Composite cell = new Composite(body, SWT.NONE);
			cell.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			StringPropEditor row = cnrs[0] instanceof ISelectReferencePropFilter && ep.names[i].equals(Atom.REFERENCE.getAtomName()) ? new ReferencePropEditor()
					: ep.setup == null ? new StringPropEditor() : ep.setup.createPropEditor(ep.names[i]);
			row.init(this, ep.names[i], cell, valueOf(ep.names[i]));
			rows.add(row);
		}
		setMinSize(body.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		layout(true, true);
	}

	private String valueOf(String propName) {
		GProp<?> p = parents[0].getProp(propName);
		return p == null ? null : p.getValueText();
	}

	private void onEvent(GEvent e) {
		if (e instanceof PropCnrEvent pe && Arrays.asList(parents).contains(pe.getContainer()))
			getDisplay().asyncExec(() -> {
				for (StringPropEditor r : rows)
					if (!isDisposed() && r.getPropName().equals(pe.getProperty().getPropName()))
						r.updateInput(valueOf(r.getPropName()));
			});
	}

	/** The editor keeps no state of its own. */
	public void saveState(IMemento memento) {
	}

	/** Focuses the row of the prop (or the first row if the prop is an edited container); false if it is not shown. */
	public boolean setFocus(GProp<?> prop, int index, String columnName) {
		for (StringPropEditor r : rows)
			if (Arrays.asList(parents).contains(prop) || prop.getParent() == parents[0] && r.getPropName().equals(prop.getPropName()))
				return r.getControl() != null && r.getControl().setFocus();
		return false;
	}
}
