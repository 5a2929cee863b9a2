/* Stand-in for the host runtime's VS table reference: the path of a VS table relative to the VirtualSpace of its context. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ReferenceProp;

public class VSTableReference extends ReferenceProp {
	public VSTableReference() {
	}

	public VSTableReference(Atom atom) {
		super(atom);
	}

	public VSTableReference(Atom atom, String path) {
		super(atom, path);
	}

	/** The VS table referred to, in the VirtualSpace of the nearest {@link IVSContext}; or null. */
	public VSTable getVSTarget() {
		IVSContext c = IVSContext.of(getParent());
		VirtualSpace vs = c == null ? null : c.getVirtualSpace();
		return vs != null && value != null && vs.getPropFromPath(value) instanceof VSTable t ? t : null;
	}

	@Override
	public VSTableReference clone() {
		return (VSTableReference) super.clone();
	}
}
