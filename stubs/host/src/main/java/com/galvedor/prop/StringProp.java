/* Stand-in for the host runtime's StringProp: a prop holding a String. */
package com.galvedor.prop;

public class StringProp extends GProp<String> {
	public StringProp() {
	}

	public StringProp(Atom atom) {
		super(atom);
	}

	public StringProp(Atom atom, String value) {
		super(atom, value);
	}

	@Override
	public String getString() {
		return value;
	}

	/** The value, or the default when it is null. */
	public String getString(String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public void setString(String value) {
		setValue(value);
	}

	@Override
	public StringProp clone() {
		return (StringProp) super.clone();
	}
}
