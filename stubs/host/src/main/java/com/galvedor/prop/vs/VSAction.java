/* Stand-in for the host runtime's VS action: an action of a VirtualSpace, the holder of its action actor settings. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VSAction extends PropCnr implements VSComponent {
	public VSAction() {
	}

	public VSAction(Atom atom) {
		super(atom);
	}

	/** The VirtualSpace this action belongs to, or null. */
	public VirtualSpace getVirtualSpace() {
		for (PropCnr p = getParent(); p != null; p = p.getParent())
			if (p instanceof VirtualSpace vs)
				return vs;
		return null;
	}

	@Override
	public VSAction clone() {
		return (VSAction) super.clone();
	}
}
