/* Stand-in for the host IDE's EditorVSRow: a row of a VS table, one field per column in header order. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropException;

import org.eclipse.ui.ISharedImages;

public class EditorVSRow extends PropCnr implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_OBJ_FOLDER);

	public EditorVSRow() {
	}

	public EditorVSRow(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** Replaces the field at the column index (appends it past the end). */
	public void insertField(EditorVSField field, int columnIndex, Object unused) {
		GProp<?>[] fields = getProps();
		if (columnIndex < fields.length)
			removeProp(fields[columnIndex]);
		try {
			insertProp(columnIndex, field);
		} catch (PropException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public EditorVSRow clone() {
		EditorVSRow copy = (EditorVSRow) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_OBJ_FOLDER);
		return copy;
	}
}
