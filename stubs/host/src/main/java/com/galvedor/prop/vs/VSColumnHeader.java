/* Stand-in for the host runtime's VS column header: the name, value type and null flag of a VS table column. */
package com.galvedor.prop.vs;

import java.util.Map;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

/**
 * A column of a {@link VSTable}; its type and null flag persist as the attributes "type" and
 * "nullAllowed".
 */
public class VSColumnHeader extends PropCnr {
	private Value.Type valueType = Value.Type.String;
	private boolean nullAllowed = true;

	public VSColumnHeader() {
	}

	public VSColumnHeader(Atom atom) {
		super(atom);
	}

	public Value.Type getValueType() {
		return valueType;
	}

	public void setValueType(Value.Type valueType) {
		this.valueType = valueType;
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}

	public void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
	}

	/** The table this column belongs to, or null. */
	public VSTable getTable() {
		for (PropCnr p = getParent(); p != null; p = p.getParent())
			if (p instanceof VSTable t)
				return t;
		return null;
	}

	/** The position of this column among the headers of its table, or -1. */
	public int getColumnIndex() {
		VSTable t = getTable();
		if (t != null) {
			VSColumnHeader[] headers = t.getColumnHeaders();
			for (int i = 0; i < headers.length; i++)
				if (headers[i] == this)
					return i;
		}
		return -1;
	}

	/** A new field of this column's type holding its default value, for a row of the table. */
	public GProp<?> createEmptyField(Atom name) {
		return new VSField(name, valueType, nullAllowed);
	}

	@Override
	protected void getAttributes(Map<String, String> attributes) {
		attributes.put("type", valueType.name());
		attributes.put("nullAllowed", Boolean.toString(nullAllowed));
	}

	@Override
	protected void setAttributes(Map<String, String> attributes) {
		if (attributes.containsKey("type"))
			valueType = Value.Type.valueOf(attributes.get("type"));
		if (attributes.containsKey("nullAllowed"))
			nullAllowed = Boolean.parseBoolean(attributes.get("nullAllowed"));
	}

	@Override
	public VSColumnHeader clone() {
		return (VSColumnHeader) super.clone();
	}
}
