/* Stand-in for the host runtime's Utilities: shared helpers (a locale-aware string order). */
package com.galvedor;

import java.text.Collator;

public final class Utilities {
	/** Orders strings by the rules of the default locale. */
	public static final Collator COLLATOR = Collator.getInstance();

	private Utilities() {
	}
}
