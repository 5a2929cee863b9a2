/*
 * Editor-side result-set property that adds a designer helper, narrows parent, column and
 * virtual-space lookups to editor types, and declares one Java interface slot for a row processor.
 * createDetailComposite builds a two-column SWT summary with a spanning header. It adds optional
 * description, target VirtualSpace and target VS table rows, an always-present maximum row count
 * and an optional processor class. The designer's prop errors come last.
 */
package com.zaltenex.db.prop;

import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginApplicationUI;
import com.zaltenex.link.java.IJavaInterfaceLinkEnabler;
import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.vs.link.IVSParticipantLinkEnabler;
import com.zaltenex.vs.prop.EditorVSTable;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.db.api.IResultSetProcessor;
import com.galvedor.db.prop.ResultSetProps;
import com.galvedor.prop.Atom;
import com.galvedor.prop.ClassReference;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.prop.vs.VirtualSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EditorResultSetProps extends ResultSetProps implements IJavaInterfaceLinkEnabler, IPropDesigner, IVSParticipantLinkEnabler {
	/**
	 * Designer helper owned by this prop; constructors and clone each create one bound to their
	 * own instance.
	 */
	private DatabaseDesignerProp		designer;


	public EditorResultSetProps() {
		designer = new DatabaseDesignerProp(this);
	}
	public EditorResultSetProps(Atom xmlTag) {
		super(xmlTag);
		designer = new DatabaseDesignerProp(this);
	}

	@Override
	public DatabaseDesignerProp getDesigner() {
		return designer;
	}

	@Override
	public EditorResultSetProps clone() {
		EditorResultSetProps clone = (EditorResultSetProps)super.clone();
		// Rebinds the copy's designer to the clone so it does not point back to the original prop.
		clone.designer = new DatabaseDesignerProp(clone);
		return clone;
	}

	//----------------------------------------
	// Structure maintenance
	//----------------------------------------
	@Override
	public EditorDatabaseProps getDatabaseProps() {
		// Assumes the parent is an EditorDatabaseProps; another parent type throws
		// ClassCastException.
		return (EditorDatabaseProps)getParent();
	}

	@Override
	public EditorResultSetColumnProp[] getColumns() {
		// Child props of the EditorResultSetColumnProp class, cast to the editor column array
		// type.
		return (EditorResultSetColumnProp[])getProps(EditorResultSetColumnProp.class);
	}

	protected PropCnr getRetargetedVerifyContainer() {
		// Hands verification to the parent container instead of this prop.
		return getParent();
	}

	@Override
	public EditorVirtualSpace getVirtualSpace() {
		return (EditorVirtualSpace)super.getVirtualSpace();
	}

	@Override
	public EditorVSTable getVSTable() {
		return (EditorVSTable)super.getVSTable();
	}

	//----------------------------------------
	// Designer functions
	//----------------------------------------
	public String getDragDropText() {
		// Drag-and-drop text is the fixed prefix plus the reference name, e.g. "Database Result
		// Set " followed by that name.
		return "Database Result Set " + getReferencePropName();
	}

	//----------------------------------------
	// Java Interface Enabler
	//----------------------------------------
	public InterfaceDefinition[] getInterfaceDefinitions() {
		return interfaceDefinitions;
	}
	/**
	 * A single shared static array is returned to every caller; its only entry declares a class
	 * slot for an IResultSetProcessor implementation.
	 */
	private static final InterfaceDefinition[] interfaceDefinitions = {
		new InterfaceDefinition( Atom.CLASS, IResultSetProcessor.class.getName(), "Result set processor", "Class used to process the result set from a SELECT statement" )
	};

	Composite createDetailComposite(Composite parent) {
		ApplicationUI appUI = ApplicationUI.getInstance();

		Composite detailComposite = new Composite(parent, SWT.NONE);
		// Two columns, caption and value; the header and separator each span both.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 8;
		layout.marginHeight = 4;
		layout.marginWidth = 8;

		detailComposite.setLayout(layout);

		{ // header
			CLabel label = new CLabel(detailComposite, SWT.NONE);
			label.setText("Result Set:");
			label.setImage(PluginApplicationUI.getInstance().imageResultSet);
			label.setFont(appUI.getBoldFont());
			// Unlike the column panel, the header caption has no value cell and spans both
			// columns.
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

			Label separator = new Label(detailComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		} // header

		// The 4-pixel gap goes to the first row shown under the separator; each optional row that
		// uses it resets it to 0, e.g. with no description the target VirtualSpace row gets the
		// gap.
		int verticalIndent = 4;
		{ // Description
			String description = getDescription();
			if (description != null) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Description:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				verticalIndent = 0;
				label = new Label(detailComposite, SWT.NONE);
				label.setText(description.replace("&", "&&"));
				label.setLayoutData(gridData);
			}
		} // Description

		{ // target VS Participant
			String targetVSParticipant = null;
			// The target VirtualSpace row is hidden when there is no participant or its reference
			// is null or empty.
			VSParticipant vsTargetParticipant = getTargetVirtualSpaceParticipant();
			if (vsTargetParticipant != null) {
				targetVSParticipant = vsTargetParticipant.getReference();
			}
			if (targetVSParticipant != null && !targetVSParticipant.isEmpty()) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Target VirtualSpace:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				verticalIndent = 0;
				label = new Label(detailComposite, SWT.NONE);
				label.setText(targetVSParticipant.replace("&", "&&"));
				label.setLayoutData(gridData);
			}

			// target VS Table (relative to where the selected result set is targeted at)
			String targetVSTable = null;
			EditorVSTable vsTable = getVSTable();
			// A relative VS table name needs both a VS table and the participant's VirtualSpace;
			// if either is missing the row is skipped.
			VirtualSpace vs = vsTargetParticipant != null ? vsTargetParticipant.getVirtualSpace() : null;
			if (vsTable != null && vs != null) {
				targetVSTable = vsTable.getRelativePropName(vs);
			}
			if (targetVSTable != null) {
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Target VS Table:");
				label.setLayoutData(gridData);

				gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				gridData.verticalIndent = verticalIndent;
				verticalIndent = 0;
				label = new Label(detailComposite, SWT.NONE);
				label.setText(targetVSTable.replace("&", "&&"));
				label.setLayoutData(gridData);
			}
		} // target VS Participant

		{ // Max rows counter
			int maxRowCount = getMaximumRowCount();

			GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = verticalIndent;
			Label label = new Label(detailComposite, SWT.NONE);
			label.setText("Maximum row count:");
			label.setLayoutData(gridData);

			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gridData.verticalIndent = verticalIndent;
			label = new Label(detailComposite, SWT.NONE);
			// A count of 0 or below is shown as "unlimited"; e.g. 500 displays "500".
			label.setText(maxRowCount > 0 ? Integer.toString(maxRowCount) : "unlimited");
			label.setLayoutData(gridData);
		} // Max rows counter

		{ // Class Reference
			String classReference = null;
			ClassReference classReferenceProcessor = getClassReference();
			if (classReferenceProcessor != null) {
				classReference = classReferenceProcessor.getString();
			}
			// These two labels get no layout data, so the grid lays them out with default cell
			// settings and no indent.
			if (classReference != null && !classReference.isEmpty()) {
				Label label = new Label(detailComposite, SWT.NONE);
				label.setText("Result Row Processor:");

				label = new Label(detailComposite, SWT.NONE);
				label.setText(classReference.replace("&", "&&"));
			}
		} // Class Reference

		// Appended last so the error output follows every row.
		designer.appendTooltipPropErrors(detailComposite);

		return detailComposite;
	}

}
