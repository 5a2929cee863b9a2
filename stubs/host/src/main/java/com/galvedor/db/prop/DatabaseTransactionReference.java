/* Stand-in for the host runtime's DatabaseTransactionReference: the reference from an action actor to a database transaction. */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ReferenceProp;

/**
 * The reference of a {@link DatabaseProps}; {@link #getTargetReference()} resolves it.
 */
public class DatabaseTransactionReference extends ReferenceProp {
	public DatabaseTransactionReference() {
	}

	public DatabaseTransactionReference(Atom atom) {
		super(atom);
	}

	public DatabaseTransactionReference(Atom atom, String reference) {
		super(atom, reference);
	}

	@Override
	public DatabaseTransactionReference clone() {
		return (DatabaseTransactionReference) super.clone();
	}
}
