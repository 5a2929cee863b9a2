/* Stand-in for the host IDE's EditorVSGroup: a group inside a VirtualSpace that holds fields and tables. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

import org.eclipse.ui.ISharedImages;

public class EditorVSGroup extends PropCnr implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_OBJ_FOLDER);

	public EditorVSGroup() {
	}

	public EditorVSGroup(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	@Override
	public EditorVSGroup clone() {
		EditorVSGroup copy = (EditorVSGroup) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_OBJ_FOLDER);
		return copy;
	}
}
