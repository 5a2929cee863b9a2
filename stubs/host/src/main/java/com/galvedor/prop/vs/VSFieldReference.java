/* Stand-in for the host runtime's VS field reference: the path of a VS field relative to the VirtualSpace of its context. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ReferenceProp;

public class VSFieldReference extends ReferenceProp {
	public VSFieldReference() {
	}

	public VSFieldReference(Atom atom) {
		super(atom);
	}

	public VSFieldReference(Atom atom, String path) {
		super(atom, path);
	}

	/** The VS field referred to, in the VirtualSpace of the nearest {@link IVSContext}; or null. */
	public VSField getVSTarget() {
		IVSContext c = IVSContext.of(getParent());
		VirtualSpace vs = c == null ? null : c.getVirtualSpace();
		return vs != null && value != null && vs.getPropFromPath(value) instanceof VSField f ? f : null;
	}

	@Override
	public VSFieldReference clone() {
		return (VSFieldReference) super.clone();
	}
}
