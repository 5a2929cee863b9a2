/* Stand-in for the host IDE's StringPropEditor: the property editor cell of a string prop; a text field unless a subclass builds its own. */
package com.zaltenex.prop.editor;

import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.editor.complex.ComplexOperation;
import com.zaltenex.prop.PropertyEditor;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.ReferenceProp;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StringPropEditor {
	protected Control control;
	protected Composite parent;
	protected Shell shell;
	protected PropEditorPart controller;
	protected PropertyEditor propController;
	private String propName;
	private String value;
	private Text text;

	/** Builds the cell in the parent for the named prop of the edited containers. */
	public void init(PropertyEditor propController, String propName, Composite parent, String value) {
		this.propController = propController;
		this.controller = propController.getEditor();
		this.propName = propName;
		this.parent = parent;
		this.shell = parent.getShell();
		create();
		if (control != null)
			control.setToolTipText(getToolTipText());
		updateInput(value);
	}

	public String getPropName() {
		return propName;
	}

	public Control getControl() {
		return control;
	}

	/** Shows a new value of the prop. */
	public void updateInput(String value) {
		this.value = value;
		setInput(value);
	}

	protected void create() {
		createGridLayout(1, 0);
		control = text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addListener(SWT.DefaultSelection, e -> commit());
		text.addListener(SWT.FocusOut, e -> commit());
	}

	private void commit() {
		if (text.isDisposed())
			return;
		String s = getCurrentInput();
		if (!Objects.equals(s, value == null ? "" : value))
			setCurrentValue(s);
	}

	public void createGridLayout(int columns, int spacing) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = spacing;
		parent.setLayout(layout);
	}

	/** Adds a "..." button that calls {@link #onMore()}. */
	public void createMoreButton(String toolTip) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText("...");
		b.setToolTipText(toolTip);
		b.addListener(SWT.Selection, e -> onMore());
	}

	public void onMore() {
	}

	public String getCurrentInput() {
		return text.getText();
	}

	/** Writes the value into the prop of every edited container, undoably. */
	public void setCurrentValue(String newValue) {
		value = newValue;
		ComplexOperation o = new ComplexOperation("Set " + propName, null, controller);
		for (PropCnr p : propController.getParents()) {
			GProp<?> prop = p.getProp(propName);
			if (prop instanceof ReferenceProp && (newValue == null || newValue.isEmpty()))
				o.removeProp(prop); // a cleared reference is no reference
			else if (prop != null)
				o.setPropValue(prop, newValue);
			else {
				GProp<?> n = p.createProp(propName);
				n.setValueText(newValue);
				o.addProp(p, n);
			}
		}
		PropHelper.executeOperation(shell, o);
	}

	protected boolean setInput(String input) {
		if (text != null && !text.isDisposed())
			text.setText(input == null ? "" : input);
		return true;
	}

	protected String getToolTipText() {
		return null;
	}
}
