/* Stand-in for the host runtime's ClassReference: the "$class" prop, the name of a user Java class. */
package com.galvedor.prop;

public class ClassReference extends StringProp {
	public ClassReference() {
	}

	public ClassReference(Atom atom) {
		super(atom);
	}

	public ClassReference(Atom atom, String className) {
		super(atom, className);
	}

	@Override
	public ClassReference clone() {
		return (ClassReference) super.clone();
	}
}
