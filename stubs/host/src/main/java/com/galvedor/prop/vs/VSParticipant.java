/* Stand-in for the host runtime's VS participant: the "$vs" reference that makes a prop take part in a VirtualSpace. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ReferenceProp;

public class VSParticipant extends ReferenceProp {
	public VSParticipant() {
	}

	public VSParticipant(Atom atom) {
		super(atom);
	}

	public VSParticipant(Atom atom, String reference) {
		super(atom, reference);
	}

	/** The VirtualSpace referred to, or null. */
	public VirtualSpace getVirtualSpace() {
		return getTargetReference() instanceof VirtualSpace vs ? vs : null;
	}

	@Override
	public VSParticipant clone() {
		return (VSParticipant) super.clone();
	}
}
