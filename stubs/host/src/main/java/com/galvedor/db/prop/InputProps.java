/* Stand-in for the host runtime's InputProps: the input variables of a transaction and the VirtualSpace they take part in. */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.IVSContext;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VirtualSpace;

/**
 * The {@link InputVariable} children, the "$vs" {@link VSParticipant} and the "$class"
 * {@link ClassReference} of an input provider.
 */
public class InputProps extends PropCnr implements IVSContext {
	public InputProps() {
	}

	public InputProps(Atom atom) {
		super(atom);
	}

	public DatabaseProps getDatabaseProps() {
		return getParent() instanceof DatabaseProps p ? p : null;
	}

	public InputVariable[] getInputVariables() {
		return getProps(InputVariable.class);
	}

	/** The input variable of that variable name, or null. */
	public InputVariable getInputVariable(String variableName) {
		for (InputVariable v : getInputVariables())
			if (variableName.equals(v.getVariableName()))
				return v;
		return null;
	}

	public VSParticipant getInputVSParticipant() {
		return getProp(Atom.VS, VSParticipant.class);
	}

	@Override
	public VirtualSpace getVirtualSpace() {
		VSParticipant p = getInputVSParticipant();
		return p == null ? null : p.getVirtualSpace();
	}

	public ClassReference getClassReference() {
		return getProp(Atom.CLASS, ClassReference.class);
	}

	@Override
	public GProp<?> createProp(String name) {
		return Atom.get(name) == Atom.VS ? new VSParticipant(Atom.VS) : super.createProp(name);
	}

	@Override
	public InputProps clone() {
		return (InputProps) super.clone();
	}
}
