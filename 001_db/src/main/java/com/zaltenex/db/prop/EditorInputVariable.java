/*
 * Editor-side input host variable for a database statement, built on InputVariable. Each instance
 * owns a designer helper bound to itself, and the VS target is narrowed to EditorVSField. The
 * package-private createInputVariablePanel builds a two-column SWT summary with the variable name,
 * the description and the VS field reference. verify first defers to the base class and then
 * checks the SQL data type. It warns when the type is 0, reports an error when the type has no
 * Value.Type mapping, and reports an error when the linked VS field's type cannot convert to the
 * mapped type.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.prop.EditorVSField;
import com.galvedor.Value;
import com.galvedor.db.prop.InputVariable;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;
import com.galvedor.prop.vs.VSFieldReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An editor specific implementation of properties handling
 * input host variables.<p>
 *
 * Note:<br>
 * For editor time use only.
 *
 */
public class EditorInputVariable extends InputVariable implements IPropDesigner {
	/**
	 * A per-instance helper owned by this variable; clone replaces it so the copy has its own
	 * helper.
	 */
	private DatabaseDesignerProp designer = new DatabaseDesignerProp(this);


	/**
	 * Constructor.
	 */
	public EditorInputVariable() {
		super();
	}

	/**
	 * Constructor.
	 */
	public EditorInputVariable(Atom parent) {
		super(parent);
	}

	@Override
	public DatabaseDesignerProp getDesigner() {
		return this.designer;
	}

	@Override
	public EditorInputVariable clone() {
		EditorInputVariable clone = (EditorInputVariable) super.clone();

		// Substitute designer with a designer bound to the cloned instance
		clone.designer = new DatabaseDesignerProp(clone);

		return clone;
	}

	@Override
	public EditorVSField getVSField() {
		// The cast assumes the VS target is an EditorVSField; a null target comes back as null.
		return (EditorVSField) getVSTarget();
	}

	@Override
	public boolean setSQLDataType(int sqlDataType) {
		// Delegates unchanged to the base implementation and returns its result.
		return super.setSQLDataType(sqlDataType);
	}

	/**
	 * Unlike the statement-level panels, the heading row puts the caption in the first column and
	 * the variable name in the second, so it does not span both columns.
	 */
	Composite createInputVariablePanel(Composite parent) {
		ApplicationUI appUI = ApplicationUI.getInstance();

		// Setup container and its layout
		Composite inputVariablePanel = new Composite(parent, SWT.NONE);
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.verticalSpacing = 2;
		gLayout.horizontalSpacing = 8;
		gLayout.marginHeight = 4;
		gLayout.marginWidth = 8;
		inputVariablePanel.setLayout(gLayout);

		String inputName = getVariableName();

		// Heading
		{
			CLabel heading = new CLabel(inputVariablePanel, SWT.NONE);
			heading.setText("Input variable:");
			heading.setImage(PluginApplicationUI.getInstance().imageInputVariable);
			heading.setFont(appUI.getBoldFont());
			heading.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			CLabel value = new CLabel(inputVariablePanel, SWT.NONE);
			value.setText(inputName);
			value.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		}

		// Divider
		{
			Label dividerLabel = new Label(inputVariablePanel, SWT.HORIZONTAL|SWT.SEPARATOR);
			dividerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}

		// Display Properties
		int labelVSpacing = 4;
		// Only the first property row shown after the divider gets the 4-pixel top indent; later
		// rows use the layout's 2-pixel vertical spacing.
		boolean spacingApplied = false;
		String value;
		GridData gd;

		String description = getDescription();
		if (description != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			Label label = new Label(inputVariablePanel, SWT.NONE);
			label.setText("Description:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			label = new Label(inputVariablePanel, SWT.NONE);
			label.setText(description.replace("&", "&&"));
			label.setLayoutData(gd);
			spacingApplied = true;
		}

		value = null;
		{
			VSFieldReference vsFieldRef = getVSVariableReference();
			if (vsFieldRef != null){
				value = vsFieldRef.getReference();
			}
		}
		// Only null is filtered, so an empty reference string still shows a VS Field row with a
		// blank value.
		if (value != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
			}
			Label label = new Label(inputVariablePanel, SWT.NONE);
			label.setText("VS Field:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
				spacingApplied = true;
			}
			label = new Label(inputVariablePanel, SWT.NONE);
			label.setLayoutData(gd);
			label.setText(value.replace("&", "&&"));
		}

		// Append tooltip errors from verification
		this.designer.appendTooltipPropErrors(inputVariablePanel);

		return inputVariablePanel;
	}

	/**
	 * Returns false only when base verification fails. Type problems are added to the verification
	 * as warnings or errors, and the method still returns true.
	 */
	@Override
	public boolean verify(PropVerification verification) {
		{
			// First verify from base class
			if (!super.verify(verification)){
				return false;
			}
		}

		// Verify data type (0 means undefined)
		int sqlDataType = getSQLDataType();
		// A type of 0 counts as undefined and gives a warning rather than an error, and no mapping
		// check follows.
		if (sqlDataType == 0) {
			verification.add(new PropVerificationError("vt", PropVerificationError.Severity.WARNING, "SQL value data type", this,
					"SQL value data type is undefined"));
		}else {
			
			// A null result means the SQL type has no Value.Type counterpart, which is reported as
			// an error.
			Value.Type sqlValueType = Value.typeFromSQLType(sqlDataType);
			if (sqlValueType == null){
				verification.add(new PropVerificationError("vt", PropVerificationError.Severity.ERROR, "SQL value data type", this,
												"Value type for input SQL host variable '" + getVariableName() + "'" +
												" cannot be mapped from " + getSQLDataTypeString() +
												" to a VSField value type"));
				
			}else {
				// Can the vsfield type handle the sql type
				EditorVSField vsField = getVSField();
				// With no linked VS field, or a field whose value type is unknown, the
				// compatibility check is skipped and nothing is added.
				if (vsField != null) {
					Value.Type vsFieldType = vsField.getValueType();
					if (vsFieldType != null) {
						// The conversion is tested from the VS field type to the SQL-mapped type,
						// not the reverse.
						if (!vsFieldType.canConvertTo(sqlValueType)){
							verification.add(new PropVerificationError("vt", PropVerificationError.Severity.ERROR, "SQL value data type", this,
									"Value type for input SQL host variable '" + getVariableName() + "'" +
									" cannot be mapped from " + getSQLDataTypeString() +
									" to a VSField value type " + vsFieldType));
						}
					}
				}
			}
		}
		return true;
	}
}
