/* Stand-in for the host runtime's VirtualSpace context: the VirtualSpace (and VS table) that references below a prop are relative to. */
package com.galvedor.prop.vs;

public interface IVSContext {
	/** The VirtualSpace that references below this prop are relative to, or null. */
	VirtualSpace getVirtualSpace();

	/** The VS table that column references below this prop are relative to, or null. */
	default VSTable getVSTable() {
		return null;
	}

	/** The nearest context at or above a prop, or null. */
	static IVSContext of(com.galvedor.prop.GProp<?> prop) {
		for (Object p = prop; p != null; p = ((com.galvedor.prop.GProp<?>) p).getParent())
			if (p instanceof IVSContext c)
				return c;
		return null;
	}
}
