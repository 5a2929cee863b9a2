/* Stand-in for the host runtime's PropVerification: collects the problems found in a prop tree. */
package com.galvedor.prop;

import java.util.ArrayList;
import java.util.List;

public class PropVerification {
	private final ArrayList<PropVerificationError> errors = new ArrayList<>();

	/** Verifies a tree and returns the collector holding its problems. */
	public static PropVerification verify(PropCnr root) {
		PropVerification v = new PropVerification();
		root.verify(v);
		return v;
	}

	public void add(PropVerificationError error) {
		errors.add(error);
	}

	public List<PropVerificationError> getErrors() {
		return errors;
	}

	/** The problems that belong to the container (after retargeting). */
	public List<PropVerificationError> getErrors(PropCnr container) {
		ArrayList<PropVerificationError> list = new ArrayList<>();
		for (PropVerificationError e : errors)
			if (e.getContainer() == container)
				list.add(e);
		return list;
	}
}
