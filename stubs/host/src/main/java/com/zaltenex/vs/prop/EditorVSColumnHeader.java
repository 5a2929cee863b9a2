/* Stand-in for the host IDE's EditorVSColumnHeader: the editor side of a VS table column. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSColumnHeader;

import org.eclipse.ui.ISharedImages;

public class EditorVSColumnHeader extends VSColumnHeader implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_OBJ_ELEMENT);

	public EditorVSColumnHeader() {
	}

	public EditorVSColumnHeader(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** A new field of the column's type holding its default value. */
	@Override
	public EditorVSField createEmptyField(Atom name) {
		return new EditorVSField(name, getValueType(), isNullAllowed());
	}

	@Override
	public EditorVSColumnHeader clone() {
		EditorVSColumnHeader copy = (EditorVSColumnHeader) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_OBJ_ELEMENT);
		return copy;
	}
}
