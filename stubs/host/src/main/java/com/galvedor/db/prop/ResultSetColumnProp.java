/* Stand-in for the host runtime's ResultSetColumnProp: one column of a result set and the VS table column it fills. */
package com.galvedor.db.prop;

import com.galvedor.Value;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSColumnHeader;
import com.galvedor.prop.vs.VSTable;
import com.galvedor.prop.vs.VSTableColumnReference;

/**
 * The children "columnIndex" (-1 when unknown), "columnName", "columnLabel", "nullable",
 * "sqlDataType" (a {@link java.sql.Types} value, 0 when undefined) and the "$ref"
 * {@link VSTableColumnReference}.
 */
public class ResultSetColumnProp extends PropCnr {
	public ResultSetColumnProp() {
	}

	public ResultSetColumnProp(Atom atom) {
		super(atom);
	}

	public ResultSetProps getResultSetProps() {
		return getParent() instanceof ResultSetProps p ? p : null;
	}

	public int getColumnIndex() {
		return getInt("columnIndex", -1);
	}

	protected void setColumnIndex(int columnIndex) {
		setString("columnIndex", Integer.toString(columnIndex));
	}

	public String getColumnName() {
		return getString("columnName");
	}

	protected void setColumnName(String columnName) {
		setString("columnName", columnName);
	}

	public String getColumnLabel() {
		return getString("columnLabel");
	}

	protected void setColumnLabel(String columnLabel) {
		setString("columnLabel", columnLabel);
	}

	public boolean isNullable() {
		return !"false".equals(getString("nullable"));
	}

	protected void setNullable(boolean nullable) {
		setString("nullable", Boolean.toString(nullable));
	}

	public int getSQLDataType() {
		return getInt("sqlDataType", 0);
	}

	protected void setSQLDataType(int sqlDataType) {
		setString("sqlDataType", Integer.toString(sqlDataType));
	}

	public String getSQLDataTypeString() {
		return Value.sqlTypeName(getSQLDataType());
	}

	public VSTableColumnReference getVSVariableReference() {
		return getProp(Atom.REFERENCE, VSTableColumnReference.class);
	}

	/** The VS table the reference is relative to, or null. */
	public VSTable getVSTable(VSTableColumnReference reference) {
		return reference == null ? null : reference.getVSTable();
	}

	/** The VS column header referred to, or null. */
	public VSColumnHeader getVSTarget() {
		VSTableColumnReference r = getVSVariableReference();
		return r == null ? null : r.getVSTarget();
	}

	public VSColumnHeader getVSColumn() {
		return getVSTarget();
	}

	@Override
	public GProp<?> createProp(String name) {
		return Atom.get(name) == Atom.REFERENCE ? new VSTableColumnReference(Atom.REFERENCE) : super.createProp(name);
	}

	@Override
	public ResultSetColumnProp clone() {
		return (ResultSetColumnProp) super.clone();
	}
}
