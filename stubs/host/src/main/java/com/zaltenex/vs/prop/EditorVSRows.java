/* Stand-in for the host IDE's EditorVSRows: the rows of a VS table. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

import org.eclipse.ui.ISharedImages;

public class EditorVSRows extends PropCnr implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_OBJ_FOLDER);

	public EditorVSRows() {
	}

	public EditorVSRows(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** The row at the index, or null past the end. */
	public EditorVSRow getRow(int index) {
		EditorVSRow[] rows = getProps(EditorVSRow.class);
		return index >= 0 && index < rows.length ? rows[index] : null;
	}

	/** A new row, not yet added. */
	public EditorVSRow createRow() {
		return new EditorVSRow(Atom.get(Integer.toString(getPropCount())));
	}

	@Override
	public EditorVSRows clone() {
		EditorVSRows copy = (EditorVSRows) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_OBJ_FOLDER);
		return copy;
	}
}
