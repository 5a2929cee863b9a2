/*
 * Editor-side result-set column property that adds a designer helper and narrows the inherited
 * parent and VS lookups to editor types. setValuesFrom fills the column's name, label,
 * nullability, index and JDBC type from a query value-expression column. createDetailComposite
 * reads those values back through the getters. It lays them out as caption/value rows in a
 * two-column SWT grid, followed by any linked VS table and column and the designer's prop errors.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.prop.EditorVSColumnHeader;
import com.zaltenex.vs.prop.EditorVSTable;
import com.galvedor.db.prop.ResultSetColumnProp;
import com.galvedor.prop.Atom;
import com.galvedor.prop.vs.VSColumnHeader;
import com.galvedor.prop.vs.VSTableColumnReference;

import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.query.ValueExpressionColumn;
import org.eclipse.datatools.modelbase.sql.query.helper.DataTypeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EditorResultSetColumnProp extends ResultSetColumnProp implements IPropDesigner {
	/**
	 * Designer helper owned by this prop; each constructor and clone builds a fresh one bound to
	 * its own instance, and the detail panel uses it to append prop errors.
	 */
	private DatabaseDesignerProp		designer;


	public EditorResultSetColumnProp() {
		designer = new DatabaseDesignerProp(this);
	}
	public EditorResultSetColumnProp(Atom xmlTag) {
		super(xmlTag);
		designer = new DatabaseDesignerProp(this);
	}


	@Override
	public DatabaseDesignerProp getDesigner() {
		return designer;
	}


	//----------------------------------------
	// Structure maintenance
	//----------------------------------------
	@Override
	public EditorResultSetProps getResultSetProps() {
		// Assumes the parent container is an EditorResultSetProps; any other parent type makes
		// this cast throw ClassCastException.
		return (EditorResultSetProps)getParent();
	}

	@Override
	public EditorResultSetColumnProp clone() {
		EditorResultSetColumnProp clone = (EditorResultSetColumnProp)super.clone();
		// Replaces the designer in the copy with one bound to the clone, so the copy's designer
		// never refers back to the original prop.
		clone.designer = new DatabaseDesignerProp(clone);
		return clone;
	}

	@Override
	public EditorVSTable getVSTable(VSTableColumnReference vsVariableReference) {
		// Narrows the inherited lookup to the editor type; a non-null result of any other type
		// throws ClassCastException here and in getVSColumn.
		return (EditorVSTable)super.getVSTable(vsVariableReference);
	}

	@Override
	public EditorVSColumnHeader getVSColumn() {
		return (EditorVSColumnHeader)getVSTarget();
	}

	@Override
	public void setColumnIndex(int columnIndex) {
		super.setColumnIndex(columnIndex);
	}

	@Override
	public void setColumnName(String columnName) {
		super.setColumnName(columnName);
	}

	@Override
	public void setColumnLabel(String columnLabel) {
		super.setColumnLabel(columnLabel);
	}

	@Override
	public void setNullable(boolean nullable) {
		super.setNullable(nullable);
	}

	public void setValuesFrom(ValueExpressionColumn valueExpressionColumn, String columnName, boolean nullable, int columnIndex) {
		// Determine a column label
		String columnLabel = valueExpressionColumn.getLabel();
		// A label is kept only when it adds information: an empty label or one equal to the column
		// name becomes null, e.g. label "ID" with column name "ID" stores null.
		if (columnLabel != null && ( columnLabel.isEmpty() || columnLabel.equals(columnName) )) {
			columnLabel = null;
		}

		// Determine the column type; the DataType or its name may be missing.
		int sqlDataType = 0;
		// sqlDataType stays 0 when the DataType or its name is missing; otherwise the helper maps
		// the type name to a java.sql.Types code.
		DataType dataType = valueExpressionColumn.getDataType();
		if (dataType != null) {
			String namedType = dataType.getName();
			if (namedType != null) {
				sqlDataType = DataTypeHelper.getJDBCTypeForNamedType(namedType);
			}
		}
		// The setters store the values that getColumnName, getColumnLabel, isNullable,
		// getColumnIndex and the SQL type string later return to the detail panel.
		setColumnName(columnName);
		setColumnLabel(columnLabel);
		setNullable(nullable);
		setColumnIndex(columnIndex);
		setSQLDataType(sqlDataType);
	}


	//----------------------------------------
	// Designer functions
	//----------------------------------------
	Composite createDetailComposite(Composite parent) {
		ApplicationUI appUI = ApplicationUI.getInstance();

		Composite detailComposite = new Composite(parent, SWT.NONE);
		// Two columns, caption on the left and value on the right; every row below adds exactly
		// two controls so the pairs stay aligned.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 8;
		layout.marginHeight = 4;
		layout.marginWidth = 8;

		detailComposite.setLayout(layout);

		String columnName;
		{ // Column
			columnName = getColumnName();

			// Header row: bold caption with the column icon, then the column name as its value.
			CLabel label = new CLabel(detailComposite, SWT.NONE);
			label.setText("Column:");
			label.setImage(PluginApplicationUI.getInstance().imageResultSetColumn);
			label.setFont(appUI.getBoldFont());
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			label = new CLabel(detailComposite, SWT.NONE);
			// SWT labels treat a single ampersand as a mnemonic marker, so each one is doubled to
			// display literally; the same escaping is applied to every user text below.
			label.setText(columnName != null ? columnName.replace("&", "&&") : null);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			Label separator = new Label(detailComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
			// The separator spans both columns so it takes a full row on its own.
			separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		} // Column

		// The first row under the separator gets a 4-pixel gap; the Label row clears it after use,
		// so Column index is indented only when no Label row is shown.
		int verticalIndent = 4;
		{ // Label
			String columnLabel = getColumnLabel();
			// Shown only when a label exists and differs from the column name, since an equal
			// label would repeat the header value.
			if (columnLabel != null && !columnLabel.equals(columnName)) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Label:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				verticalIndent = 0;
				label = new Label(detailComposite, SWT.NONE);
				label.setText(columnLabel.replace("&", "&&"));
				label.setLayoutData(gridData);
			}
		} // Label

		{ // Column index
			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = verticalIndent;
			Label label = new Label(detailComposite, SWT.NONE);
			label.setText("Column index:");
			label.setLayoutData(gridData);

			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = verticalIndent;
			label = new Label(detailComposite, SWT.NONE);
			// Always shown, even when the index is unset, as the plain integer.
			label.setText(Integer.toString(getColumnIndex()));
			label.setLayoutData(gridData);
		} // Column index

		{ // Data type
			// The data-type row is omitted when the type string is null, for example when no type
			// name could be resolved.
			String sqlDataType = getSQLDataTypeString();
			if (sqlDataType != null) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Data type:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				label = new Label(detailComposite, SWT.NONE);
				label.setText(sqlDataType);
				label.setLayoutData(gridData);
			}
		} // Data type

		{ // Nullable
			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			Label label = new Label(detailComposite, SWT.NONE);
			label.setText("Nullable:");
			label.setLayoutData(gridData);

			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			label = new Label(detailComposite, SWT.NONE);
			// Nullable is always shown, as one of two fixed texts.
			label.setText(isNullable() ? "Allowed, nullable" : "Not NULL");
			label.setLayoutData(gridData);
		} // nullable

		{ // Description
			String description = getDescription();
			// Description row appears only when a description is set.
			if (description != null) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Description:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				label = new Label(detailComposite, SWT.NONE);
				label.setText(description.replace("&", "&&"));
				label.setLayoutData(gridData);
			}
		} // Description

		{
			// VS Variable Reference
			VSTableColumnReference vsVariableReference = getVSVariableReference();
			{
				// VS Table
				EditorVSTable vsTable = getVSTable(vsVariableReference);
				// The VS table row needs a resolved table; a null reference or unresolved table
				// leaves the row out.
				if (vsTable != null) {
					GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					Label label = new Label(detailComposite, SWT.NONE);
					label.setText("VS Table:");
					label.setLayoutData(gridData);

					String vsTableName = vsTable.getReferencePropName();
					gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					label = new Label(detailComposite, SWT.NONE);
					label.setLayoutData(gridData);
					label.setText(vsTableName.replace("&", "&&"));
				}
			}
			{
				// VS Table Column
				VSColumnHeader vsColumn = vsVariableReference != null ? vsVariableReference.getVSTarget() : null;
				// The VS column comes from the same reference's target; with no reference or no
				// target the row is skipped.
				if (vsColumn != null) {
					GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					Label label = new Label(detailComposite, SWT.NONE);
					label.setText("VS Table Column:");
					label.setLayoutData(gridData);

					gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
					label = new Label(detailComposite, SWT.NONE);
					label.setLayoutData(gridData);
					label.setText(vsColumn.getPropName().replace("&", "&&"));
				}
			}
		}

		// Called after all rows so the error output lands below them in the grid.
		designer.appendTooltipPropErrors(detailComposite);

		return detailComposite;
	}
}
