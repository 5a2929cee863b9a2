/*
 * Editor-side input properties for a database statement, built on InputProps. Each instance owns a
 * designer helper bound to itself, and the class exposes one Java interface definition for linking
 * an input provider class to IQueryStatementInput. Inherited getters are narrowed to editor
 * subtypes by casting, so the parent must be an EditorDatabaseProps and the contained variables
 * must be EditorInputVariable instances. The package-private createInputPanel builds a two-column
 * SWT summary that shows the description, the target VirtualSpace reference and the provider
 * class, each only when present. It then hands the panel to the designer to append verification
 * errors.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.link.java.IJavaInterfaceLinkEnabler;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.link.IVSParticipantLinkEnabler;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.db.api.IQueryStatementInput;
import com.galvedor.db.prop.InputProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSParticipant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An editor specific implementation of properties for {@link InputProps}.
 *
 */
public class EditorInputProps extends InputProps implements IJavaInterfaceLinkEnabler, IPropDesigner, IVSParticipantLinkEnabler {
	/**
	 * The helper is created with this instance as its owner. clone assigns a new one, so a copy
	 * does not keep the helper bound to the original.
	 */
	private DatabaseDesignerProp designer = new DatabaseDesignerProp(this);

	// Common interface definitions
	private final static IJavaInterfaceLinkEnabler.InterfaceDefinition[] interfaceDefinitions = 
			new IJavaInterfaceLinkEnabler.InterfaceDefinition[] {
					new IJavaInterfaceLinkEnabler.InterfaceDefinition(
						Atom.CLASS,
						IQueryStatementInput.class.getName(),
						"Input provider",
						"Class used to provide database input parameters")
			};


	/**
	 * Constructor.
	 */
	public EditorInputProps() {
		super();
	}

	/**
	 * Constructor.
	 */
	public EditorInputProps(Atom parent) {
		super(parent);
	}

	@Override
	public DatabaseDesignerProp getDesigner() {
		return this.designer;
	}

	@Override
	public EditorInputProps clone() {
		EditorInputProps clone = (EditorInputProps) super.clone();

		// Substitute designer with a designer bound to the cloned instance
		clone.designer = new DatabaseDesignerProp(clone);

		return clone;
	}

	@Override
	public EditorDatabaseProps getDatabaseProps() {
		// The cast assumes the parent container is an EditorDatabaseProps; any other non-null
		// parent type throws ClassCastException.
		return (EditorDatabaseProps) getParent();
	}

	@Override
	public EditorInputVariable[] getInputVariables() {
		// getProps is given the element class and its result is cast to EditorInputVariable[]. The
		// cast succeeds only if the returned array's runtime type is that array type.
		return (EditorInputVariable[]) getProps(EditorInputVariable.class);
	}

	@Override
	public EditorInputVariable getInputVariable(String variableName) {
		return (EditorInputVariable) super.getInputVariable(variableName);
	}

	@Override
	protected PropCnr getRetargetedVerifyContainer() {
		// Verification for this container is retargeted to its parent container rather than to
		// this one.
		return getParent();
	}

	@Override
	public EditorVirtualSpace getVirtualSpace(){
		return (EditorVirtualSpace) super.getVirtualSpace();
	}

	@Override
	public String getDragDropText() {
		// Drag text is the designer's description type and the reference prop name, joined by one
		// space.
		return this.designer.getCNDescriptionType() + " " + getReferencePropName();
	}

	@Override
	public InterfaceDefinition[] getInterfaceDefinitions() {
		// Returns the shared static array, so every caller sees the same single definition for the
		// input provider interface.
		return interfaceDefinitions;
	}

	/**
	 * Builds a two-column grid under the given parent. The heading and divider span both columns,
	 * and each displayed property then adds a caption cell and a value cell.
	 */
	Composite createInputPanel(Composite parent) {
		ApplicationUI appUI = ApplicationUI.getInstance();

		Composite inputPanel = new Composite(parent, SWT.NONE);
		GridLayout gLayout = new GridLayout(2, false);
		gLayout.verticalSpacing = 2;
		gLayout.horizontalSpacing = 8;
		gLayout.marginHeight = 4;
		gLayout.marginWidth = 8;
		inputPanel.setLayout(gLayout);

		// Heading
		CLabel heading = new CLabel(inputPanel, SWT.NONE);
		heading.setText("Input variables:");
		heading.setImage(PluginApplicationUI.getInstance().imageInput);
		heading.setFont(appUI.getBoldFont());
		heading.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// Divider
		Label dividerLabel = new Label(inputPanel, SWT.HORIZONTAL|SWT.SEPARATOR);
		dividerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Display Properties
		int labelVSpacing = 4;
		// Tracks whether a property row has already received the 4-pixel top indent. Only the
		// first row shown is pushed down from the divider, whichever of description, VirtualSpace
		// or provider that is.
		boolean spacingApplied = false;
		String value;
		GridData gd;

		String description = getDescription();
		if (description != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			Label label = new Label(inputPanel, SWT.NONE);
			label.setText("Description:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.verticalIndent = labelVSpacing;
			label = new Label(inputPanel, SWT.NONE);
			// Ampersands are doubled because SWT labels treat a single & as a mnemonic marker;
			// "A&B" is set as "A&&B" and displays as A&B.
			label.setText(description.replace("&", "&&"));
			label.setLayoutData(gd);
			spacingApplied = true;
		}

		value = null;
		{
			VSParticipant target = getInputVSParticipant();
			if (target != null){
				value = target.getReference();
			}
		}
		// An empty reference is treated like a missing participant, so no VirtualSpace row
		// appears.
		if ((value != null) && !value.isEmpty()) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
			}
			Label label = new Label(inputPanel, SWT.NONE);
			label.setText("Target VirtualSpace:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
				spacingApplied = true;
			}
			label = new Label(inputPanel, SWT.NONE);
			label.setText(value.replace("&", "&&"));
			label.setLayoutData(gd);
		}

		ClassReference classRef = getClassReference();
		value =  classRef != null ? classRef.getString() : null;
		// Unlike the VirtualSpace row, only null is filtered here, so an empty class string still
		// produces a row.
		if (value != null) {
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
			}
			Label label = new Label(inputPanel, SWT.NONE);
			label.setText("Input provider:");
			label.setLayoutData(gd);

			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			if (!spacingApplied) {
				gd.verticalIndent = labelVSpacing;
				spacingApplied = true;
			}
			label = new Label(inputPanel, SWT.NONE);
			label.setText(value.replace("&", "&&"));
			label.setLayoutData(gd);
		}

		// Append tooltip errors from verification
		this.designer.appendTooltipPropErrors(inputPanel);

		return inputPanel;
	}
}
