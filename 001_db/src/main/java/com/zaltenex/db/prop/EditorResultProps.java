/*
 * Editor-side result properties for a database statement, built on ResultProps. Each instance owns
 * a designer helper bound to itself, and the class exposes one Java interface definition for
 * linking an update processor class. Inherited getters are narrowed to editor subtypes by casting.
 * The package-private createResultPanel builds a two-column SWT summary with the description, the
 * target VirtualSpace reference, the VS field name relative to that VirtualSpace and the processor
 * class, each only when present. verify adds a warning when the linked VS field's value type is
 * not one of the six types accepted for the Long result.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.link.java.IJavaInterfaceLinkEnabler;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.link.IVSParticipantLinkEnabler;
import com.zaltenex.vs.prop.EditorVSField;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.Value;
import com.galvedor.db.api.IUpdateProcessor;
import com.galvedor.db.prop.ResultProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.PropVerification;
import com.galvedor.prop.PropVerificationError;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VirtualSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An editor specific implementation of properties handling results for {@link ResultProps}.
 */
public class EditorResultProps extends ResultProps implements IJavaInterfaceLinkEnabler, IPropDesigner, IVSParticipantLinkEnabler {
	/**
	 * A per-instance helper owned by this container; clone swaps in a new one bound to the copy.
	 */
	private DatabaseDesignerProp designer = new DatabaseDesignerProp(this);

	// Common interface definitions
	private final static IJavaInterfaceLinkEnabler.InterfaceDefinition[] interfaceDefinitions = 
			new IJavaInterfaceLinkEnabler.InterfaceDefinition[] {
					new IJavaInterfaceLinkEnabler.InterfaceDefinition(
						Atom.CLASS,
						IUpdateProcessor.class.getName(),
						"Update processor",
						"Class used to process the update result from an INSERT, DELETE or UPDATE statement")
			};


	/**
	 * Constructor.
	 */
	public EditorResultProps() {
		super();
	}

	/**
	 * Constructor.
	 */
	public EditorResultProps(Atom parent) {
		super(parent);
	}

	@Override
	public DatabaseDesignerProp getDesigner() {
		return this.designer;
	}

	@Override
	public EditorResultProps clone() {
		EditorResultProps clone = (EditorResultProps) super.clone();

		// Substitute designer with a designer bound to the cloned instance
		clone.designer = new DatabaseDesignerProp(clone);

		return clone;
	}

	@Override
	public EditorDatabaseProps getDatabaseProps() {
		// The cast assumes the parent is an EditorDatabaseProps; any other non-null parent type
		// throws ClassCastException.
		return (EditorDatabaseProps) getParent();
	}

	@Override
	protected PropCnr getRetargetedVerifyContainer() {
		return getParent();
	}

	@Override
	public EditorVirtualSpace getVirtualSpace(){
		return (EditorVirtualSpace) super.getVirtualSpace();
	}

	@Override
	public EditorVSField getVSField(){
		// The cast assumes the base field is an EditorVSField; null passes through unchanged.
		return (EditorVSField) super.getVSField();
	}

	@Override
	public String getDragDropText() {
		// Uses a fixed "Database Result " prefix, whereas EditorInputProps takes its prefix from
		// the designer.
		return "Database Result " + getReferencePropName();
	}

	@Override
	public InterfaceDefinition[] getInterfaceDefinitions() {
		// The shared static array holds the single definition tying the processor class to
		// IUpdateProcessor.
		return interfaceDefinitions;
	}
	
	/**
	 * Builds a two-column grid under the given parent. The heading and divider span both columns,
	 * and each displayed property then adds a caption cell and a value cell.
	 */
	Composite createResultPanel(Composite parent) {
		ApplicationUI appUI = ApplicationUI.getInstance();

		Composite resultPanel = new Composite(parent, SWT.NONE);
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.verticalSpacing = 2;
		gLayout.horizontalSpacing = 8;
		gLayout.marginHeight = 4;
		gLayout.marginWidth = 8;
		resultPanel.setLayout(gLayout);

		// Heading
		CLabel heading = new CLabel(resultPanel, SWT.NONE);
		heading.setText("Result:");
		heading.setImage(PluginApplicationUI.getInstance().imageResult);
		heading.setFont(appUI.getBoldFont());
		heading.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// Divider
		Label dividerLabel = new Label(resultPanel, SWT.HORIZONTAL|SWT.SEPARATOR);
		dividerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Display Properties
		int labelVSpacing = 4;
		// Marks whether the 4-pixel top indent has been given. Only the first indented row after
		// the divider is pushed down.
		boolean spacingApplied = false;
		String value;

		GridData gd;

		String description = getDescription();
		if (description != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			Label label = new Label(resultPanel, SWT.NONE);
			label.setText("Description:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			label = new Label(resultPanel, SWT.NONE);
			label.setText(description.replace("&", "&&"));
			label.setLayoutData(gd);
			spacingApplied = true;
		}

		// Add result target VirtualSpace
		value = null;
		{
			VSParticipant target = getTargetVirtualSpaceParticipant();
			if (target != null){
				value = target.getReference();
			}
		}
		// An empty reference is treated like a missing participant, so the row is skipped.
		if ((value != null) && !value.isEmpty()) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
			}
			Label label = new Label(resultPanel, SWT.NONE);
			label.setText("Target VirtualSpace:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
				spacingApplied = true;
			}
			label = new Label(resultPanel, SWT.NONE);
			label.setText(value.replace("&", "&&"));
			label.setLayoutData(gd);
		}

		// Add result target VS Field
		value = null;
		{
			EditorVSField vsField = getVSField();
			VirtualSpace vs = null;
			{
				// The participant is read again to reach its VirtualSpace. The field name is shown
				// relative to that space, so the row needs both a VS field and a VirtualSpace.
				VSParticipant target = getTargetVirtualSpaceParticipant();
				if (target != null){
					vs = target.getVirtualSpace();
				}
			}
		
			if ((vsField != null) && (vs != null)) {
				// Yields the field's name relative to the target VirtualSpace rather than its full
				// name.
				value = vsField.getRelativePropName(vs);
			}
		}
		if (value != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
			}
			Label label = new Label(resultPanel, SWT.NONE);
			label.setText("Target VS Field:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
				spacingApplied = true;
			}
			label = new Label(resultPanel, SWT.NONE);
			label.setText(value.replace("&", "&&"));
			label.setLayoutData(gd);
		}

		// Add result processor class name
		ClassReference classRef = getClassReference();
		value = classRef != null ? classRef.getString() : null;
		// This row sets no GridData, so its cells never get the 4-pixel indent even when they are
		// the first row shown. It also leaves spacingApplied unchanged.
		if ((value != null) && (!value.isEmpty())){
			Label label = new Label(resultPanel, SWT.NONE);
			label.setText("Result Processor:");
			
			label = new Label(resultPanel, SWT.NONE);
			label.setText(value.replace("&", "&&"));
		}

		// Append tooltip errors from verification
		this.designer.appendTooltipPropErrors(resultPanel);

		return resultPanel;
	}

	/**
	 * Returns false only when base verification fails. The value type check only adds a warning
	 * and still returns true.
	 */
	@Override
	public boolean verify(PropVerification verification) {
		{
			// First verify from base class
			if (!super.verify(verification)){
				return false;
			}
		}

		EditorVSField vsField = getVSField();
		if (vsField != null){
			Value.Type valueType = vsField.getValueType();
			// A field with no known value type skips the check entirely.
			if (valueType != null) {
				//We should be able to handle a Long result
				if (valueType!=Value.Type.Long && valueType!=Value.Type.Integer && valueType!=Value.Type.Double && valueType!=Value.Type.Float && valueType!=Value.Type.String && valueType!=Value.Type.KString) {
					// The warning is attached to the VSFIELD child prop, not to this container.
					// Any type outside Long, Integer, Double, Float, String and KString triggers
					// it.
					verification.add(new PropVerificationError("value", PropVerificationError.Severity.WARNING, "Value",
							getProp(Atom.VSFIELD),
							"VS Field type should be Long (or Integer/Double/Float/String/KString) in order to accomodate the result Long value"));
				}
			}
		}

		return true;
	}
}
