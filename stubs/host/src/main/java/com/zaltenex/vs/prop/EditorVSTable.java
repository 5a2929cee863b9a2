/* Stand-in for the host IDE's EditorVSTable: the editor side of a VS table (column headers and a rows container). */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.CreateColumnData;
import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSTable;

import java.util.HashSet;

import org.eclipse.ui.ISharedImages;

public class EditorVSTable extends VSTable implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_DEF_VIEW);

	public EditorVSTable() {
	}

	public EditorVSTable(Atom atom) {
		super(atom);
	}

	/**
	 * Builds (but does not add) a table with one column per entry. The name, and each column name,
	 * is made a valid prop name, unique in the container (or table); "" gives a generated name.
	 * The column names used are written back into the entries.
	 */
	public static EditorVSTable createTable(PropCnr container, String name, CreateColumnData[] columns) {
		EditorVSTable table = new EditorVSTable(Atom.get(unique(Atom.createValidName(name, false), "Table", container, new HashSet<>())));
		HashSet<String> used = new HashSet<>();
		for (CreateColumnData c : columns) {
			c.name = unique(Atom.createValidName(c.name, false), "Column", null, used);
			EditorVSColumnHeader h = new EditorVSColumnHeader(Atom.get(c.name));
			h.setValueType(c.type != null ? c.type : Value.Type.String);
			h.setNullAllowed(c.nullable);
			if (c.description != null)
				h.setDescription(c.description);
			table.addProp2(h);
		}
		table.getRowsContainer();
		return table;
	}

	private static String unique(String name, String base, PropCnr container, HashSet<String> used) {
		String n = name.isEmpty() ? base + 1 : name;
		for (int i = 2; used.contains(n) || container != null && container.getProp(n) != null; i++)
			n = (name.isEmpty() ? base : name) + i;
		used.add(n);
		return n;
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	@Override
	public EditorVSColumnHeader[] getColumnHeaders() {
		return getProps(EditorVSColumnHeader.class);
	}

	/** The rows, added if missing. */
	public EditorVSRows getRowsContainer() {
		EditorVSRows rows = getFirstProp(EditorVSRows.class);
		return rows != null ? rows : addProp2(new EditorVSRows(Atom.get("rows")));
	}

	/** Removes all rows. */
	public void clear() {
		for (EditorVSRow r : getRowsContainer().getProps(EditorVSRow.class))
			getRowsContainer().removeProp(r);
	}

	@Override
	public EditorVSTable clone() {
		EditorVSTable copy = (EditorVSTable) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_DEF_VIEW);
		return copy;
	}
}
