/* Stand-in for the host runtime's VirtualSpace: a container of VS fields, tables, groups and actions. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VirtualSpace extends PropCnr implements IVSContext {
	public VirtualSpace() {
	}

	public VirtualSpace(Atom atom) {
		super(atom);
	}

	/** References inside a VirtualSpace are relative to itself. */
	@Override
	public VirtualSpace getVirtualSpace() {
		return this;
	}

	@Override
	public VirtualSpace clone() {
		return (VirtualSpace) super.clone();
	}
}
