/* Stand-in for the host runtime's VS field: a typed value of a VirtualSpace (or a table cell). */
package com.galvedor.prop.vs;

import java.util.Map;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

/**
 * A value of a {@link Value.Type}, null only when allowed. The type and the null flag persist as
 * the attributes "type" and "nullAllowed".
 */
public class VSField extends GProp<Object> implements VSComponent {
	private Value.Type valueType = Value.Type.String;
	private boolean nullAllowed = true;

	public VSField() {
	}

	public VSField(Atom atom) {
		super(atom);
	}

	public VSField(Atom atom, Value.Type type, boolean nullAllowed) {
		super(atom);
		this.valueType = type;
		this.nullAllowed = nullAllowed;
		this.value = type.getDefaultValue(nullAllowed);
	}

	public Value.Type getValueType() {
		return valueType;
	}

	public String getValueTypeString() {
		return valueType.toString();
	}

	/** Sets the type and converts the value to it (its default when it cannot be converted). */
	public void setValueType(Value.Type type) {
		valueType = type;
		try {
			setValue(value, true);
		} catch (IllegalArgumentException e) {
			assignAcceptableValue();
		}
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}

	public void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
	}

	/** Sets the value as it is, without conversion; a value of a type's class (Integer, Date...) gives the field that type. */
	public void setRawValue(Object value, PropCnr context) {
		for (Value.Type t : Value.Type.values())
			if (value != null && value.getClass().getSimpleName().equals(t.name()))
				valueType = t;
		setValue(value);
	}

	/**
	 * Sets the value, converted to the field's type when convert is true.
	 *
	 * @throws IllegalArgumentException if it cannot be converted, or is null where not allowed
	 */
	public void setValue(Object value, boolean convert) {
		Object v = convert ? valueType.convert(value) : value;
		if (v == null && !nullAllowed)
			throw new IllegalArgumentException("NULL is not allowed in " + getPropName());
		setValue(v);
	}

	/** Replaces the value by the type's default. */
	public void assignAcceptableValue() {
		setValue(valueType.getDefaultValue(nullAllowed));
	}

	/** The value as text, or null. */
	public String get_String() {
		return value == null ? null : value.toString();
	}

	@Override
	protected Object parseValue(String text) {
		return valueType.convert(text);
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
	public VSField clone() {
		return (VSField) super.clone();
	}
}
