/* Stand-in for the host runtime's VS table: a VirtualSpace table whose column headers lie below it. */
package com.galvedor.prop.vs;

import java.util.ArrayList;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class VSTable extends PropCnr implements VSComponent {
	public VSTable() {
	}

	public VSTable(Atom atom) {
		super(atom);
	}

	/** The column headers below this table, in order. */
	public VSColumnHeader[] getColumnHeaders() {
		ArrayList<Object> list = new ArrayList<>();
		getAllProps(VSColumnHeader.class, list);
		return list.toArray(new VSColumnHeader[list.size()]);
	}

	/** The column header of that name, or null. */
	public VSColumnHeader getColumnHeader(String name) {
		for (VSColumnHeader h : getColumnHeaders())
			if (h.getPropName().equals(name))
				return h;
		return null;
	}

	@Override
	public VSTable clone() {
		return (VSTable) super.clone();
	}
}
