/* Stand-in for the host IDE's EditorVirtualSpace: the editor side of a VirtualSpace, kept in a ".vs" file of the module. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VirtualSpace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.ISharedImages;

public class EditorVirtualSpace extends VirtualSpace implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_OBJ_PROJECT);

	public EditorVirtualSpace() {
	}

	public EditorVirtualSpace(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** The containers (e.g. input props) whose "$vs" participant refers to this VirtualSpace. */
	public List<PropCnr> getParticipantsHolder() {
		GProp<?> root = this;
		while (root.getParent() != null)
			root = root.getParent();
		ArrayList<VSParticipant> all = new ArrayList<>();
		((PropCnr) root).getAllProps(VSParticipant.class, all);
		ArrayList<PropCnr> list = new ArrayList<>();
		for (VSParticipant p : all)
			if (p.getVirtualSpace() == this)
				list.add(p.getParent());
		return list;
	}

	@Override
	public EditorVirtualSpace clone() {
		EditorVirtualSpace copy = (EditorVirtualSpace) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_OBJ_PROJECT);
		return copy;
	}
}
