/* Stand-in for the host runtime's VS table column reference: a column name of the VS table of its context. */
package com.galvedor.prop.vs;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ReferenceProp;

public class VSTableColumnReference extends ReferenceProp {
	public VSTableColumnReference() {
	}

	public VSTableColumnReference(Atom atom) {
		super(atom);
	}

	public VSTableColumnReference(Atom atom, String columnName) {
		super(atom, columnName);
	}

	public String getColumnName() {
		return value;
	}

	/** The VS table of the nearest {@link IVSContext}, or null. */
	public VSTable getVSTable() {
		IVSContext c = IVSContext.of(getParent());
		return c == null ? null : c.getVSTable();
	}

	/** The column header referred to, or null. */
	public VSColumnHeader getVSTarget() {
		VSTable t = getVSTable();
		return t == null || value == null ? null : t.getColumnHeader(value);
	}

	@Override
	public VSTableColumnReference clone() {
		return (VSTableColumnReference) super.clone();
	}
}
