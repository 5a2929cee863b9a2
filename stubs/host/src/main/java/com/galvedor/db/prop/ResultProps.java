/* Stand-in for the host runtime's ResultProps: the update count result of an INSERT, UPDATE or DELETE and the VS field it goes to. */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.IVSContext;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VirtualSpace;

/**
 * The "$vs" {@link VSParticipant}, the "$vsField" {@link VSFieldReference} and the "$class"
 * {@link ClassReference} of an update processor.
 */
public class ResultProps extends PropCnr implements IVSContext {
	public ResultProps() {
	}

	public ResultProps(Atom atom) {
		super(atom);
	}

	public DatabaseProps getDatabaseProps() {
		return getParent() instanceof DatabaseProps p ? p : null;
	}

	public VSParticipant getTargetVirtualSpaceParticipant() {
		return getProp(Atom.VS, VSParticipant.class);
	}

	@Override
	public VirtualSpace getVirtualSpace() {
		VSParticipant p = getTargetVirtualSpaceParticipant();
		return p == null ? null : p.getVirtualSpace();
	}

	public VSFieldReference getVSFieldReference() {
		return getProp(Atom.VSFIELD, VSFieldReference.class);
	}

	/** The VS field that receives the update count, or null. */
	public VSField getVSField() {
		VSFieldReference r = getVSFieldReference();
		return r == null ? null : r.getVSTarget();
	}

	public ClassReference getClassReference() {
		return getProp(Atom.CLASS, ClassReference.class);
	}

	@Override
	public GProp<?> createProp(String name) {
		Atom atom = Atom.get(name);
		return atom == Atom.VS ? new VSParticipant(atom) : atom == Atom.VSFIELD ? new VSFieldReference(atom) : super.createProp(name);
	}

	@Override
	public ResultProps clone() {
		return (ResultProps) super.clone();
	}
}
