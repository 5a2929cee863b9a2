/* Stand-in for the host runtime's ResultSetProps: the result set of a SELECT, its columns and the VS table it fills. */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.IVSContext;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSTableReference;
import com.galvedor.prop.vs.VirtualSpace;

/**
 * The {@link ResultSetColumnProp} children, the "$vs" {@link VSParticipant}, the "vsTable"
 * {@link VSTableReference}, "maxRowCount" (0 for no limit), "overwrite" (true to overwrite
 * existing rows) and the "$class" {@link ClassReference} of a result set processor.
 */
public class ResultSetProps extends PropCnr implements IVSContext {
	public static final String VS_TABLE = "vsTable";

	public ResultSetProps() {
	}

	public ResultSetProps(Atom atom) {
		super(atom);
	}

	public DatabaseProps getDatabaseProps() {
		return getParent() instanceof DatabaseProps p ? p : null;
	}

	public ResultSetColumnProp[] getColumns() {
		return getProps(ResultSetColumnProp.class);
	}

	public VSParticipant getTargetVirtualSpaceParticipant() {
		return getProp(Atom.VS, VSParticipant.class);
	}

	@Override
	public VirtualSpace getVirtualSpace() {
		VSParticipant p = getTargetVirtualSpaceParticipant();
		return p == null ? null : p.getVirtualSpace();
	}

	public VSTableReference getVSTableReference() {
		return getProp(VS_TABLE, VSTableReference.class);
	}

	/** The VS table referred to, or null. */
	@Override
	public VSTable getVSTable() {
		VSTableReference r = getVSTableReference();
		return r == null ? null : r.getVSTarget();
	}

	public int getMaximumRowCount() {
		return getInt("maxRowCount", 0);
	}

	public boolean doOverwrite() {
		return Boolean.parseBoolean(getString("overwrite"));
	}

	public ClassReference getClassReference() {
		return getProp(Atom.CLASS, ClassReference.class);
	}

	@Override
	public GProp<?> createProp(String name) {
		Atom atom = Atom.get(name);
		return atom == Atom.VS ? new VSParticipant(atom) : name.equals(VS_TABLE) ? new VSTableReference(atom) : super.createProp(name);
	}

	@Override
	public ResultSetProps clone() {
		return (ResultSetProps) super.clone();
	}
}
