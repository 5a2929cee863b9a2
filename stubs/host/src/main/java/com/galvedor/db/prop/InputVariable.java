/* Stand-in for the host runtime's InputVariable: one SQL host variable, its JDBC type and the VS field that feeds it. */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSField;
import com.galvedor.prop.vs.VSFieldReference;

/**
 * The variable name is the prop name, the JDBC type the
 * child "sqlDataType" (0 when undefined) and the VS field reference the "$ref" child.
 */
public class InputVariable extends PropCnr {
	public InputVariable() {
	}

	public InputVariable(Atom atom) {
		super(atom);
	}

	public String getVariableName() {
		return getPropName();
	}

	/** The {@link java.sql.Types} value, 0 when undefined. */
	public int getSQLDataType() {
		return getInt("sqlDataType", 0);
	}

	public String getSQLDataTypeString() {
		return Value.sqlTypeName(getSQLDataType());
	}

	/** Sets the {@link java.sql.Types} value; true if it changed. */
	protected boolean setSQLDataType(int sqlDataType) {
		if (sqlDataType == getSQLDataType() && getProp("sqlDataType") != null)
			return false;
		setString("sqlDataType", Integer.toString(sqlDataType));
		return true;
	}

	public VSFieldReference getVSVariableReference() {
		return getProp(Atom.REFERENCE, VSFieldReference.class);
	}

	/** The VS field referred to, or null. */
	public VSField getVSTarget() {
		VSFieldReference r = getVSVariableReference();
		return r == null ? null : r.getVSTarget();
	}

	public VSField getVSField() {
		return getVSTarget();
	}

	@Override
	public GProp<?> createProp(String name) {
		return Atom.get(name) == Atom.REFERENCE ? new VSFieldReference(Atom.REFERENCE) : super.createProp(name);
	}

	@Override
	public InputVariable clone() {
		return (InputVariable) super.clone();
	}
}
