/*
 * A vertical sash for the database editor. The top pane holds a name filter and a three-column
 * tree of the designer properties, and the bottom pane holds a PropertyEditor. Changing the tree
 * selection passes the containers of the selected properties to the property editor.
 * Double-clicking opens the VirtualSpace object tied to the selected node. The constructor reads
 * column widths and sash weights from the memento. saveState writes them back under the same keys,
 * and the property editor stores its own state in the same memento.
 */
package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.zaltenex.ApplicationUI;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.DatabaseDesignerProp;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorInputProps;
import com.zaltenex.db.prop.EditorInputVariable;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.prop.EditorResultSetProps;
import com.zaltenex.editor.FilteredCommonViewer;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.jface.ViewerToolTipSupport;
import com.zaltenex.navigator.ViewerComparator;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.PropertyEditor;
import com.zaltenex.swt.IzFilter;
import com.zaltenex.swt.LineWidget;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSParticipant;
import com.galvedor.swt.SWTHelper;

import java.util.List;

import org.eclipse.datatools.sqltools.sqlbuilder.views.CustomSashForm;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;

class DesignerSashForm extends CustomSashForm
{
	private final IzFilter filter;
	/**
	 * Package-visible so the owning editor can reach the tree viewer directly.
	 */
	final FilteredCommonViewer viewer;
	private final Tree tree;
	private final TreeColumn nameColumn;
	private final TreeColumn typeColumn;
	private final TreeColumn referenceColumn;
	final PropertyEditor propertyEditor;
	
	DesignerSashForm(Composite parent, DatabaseEditor editor, EditorDatabaseProps input, IMemento memento)
	{
		super(parent, SWT.VERTICAL | SWT.SMOOTH);
		
		// Zero means no stored value; the code below falls back to defaults whenever a value is
		// not positive.
		int nameColumnWidth = 0;
		int typeColumnWidth = 0;
		int treeWeight = 0;
		int propertiesWeight = 0;
		
		if (memento != null)
		{
			Integer val = memento.getInteger("colWidth1");
			if (val != null)
				nameColumnWidth = val.intValue();
			val = memento.getInteger("colWidth2");
			if (val != null)
				typeColumnWidth = val.intValue();
			val = memento.getInteger("sash1");
			if (val != null)
				treeWeight = val.intValue();
			val = memento.getInteger("sash2");
			if (val != null)
				propertiesWeight = val.intValue();
		}
		
		ApplicationUI ui = ApplicationUI.getInstance();
		
		final int cy = ui.cyProperty();
		GridLayout gridLayout;
		
		// First part of the sash: filter and tree
		gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		Composite treeComposite = new Composite(this, SWT.NONE);
		treeComposite.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The filter header is fixed to one property row height plus 6 pixels.
		gridData.heightHint = cy+6;
		GridLayout grid = new GridLayout(2, false);
		grid.marginWidth = 2;
		grid.marginHeight = 0;
		grid.horizontalSpacing = ui.s5();
		// A CLabel serves as the container so the header gradient can be painted behind the
		// filter.
		Composite searchComposite = new CLabel(treeComposite, SWT.NONE);
		searchComposite.setLayoutData(gridData);
		searchComposite.setLayout(grid);
		{
			CLabel filterLabel = new CLabel(searchComposite, SWT.NONE);
			filterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
			filterLabel.setText("Filter names     ");
			
			ui.applyHeaderGradient(searchComposite);
			ui.applyHeaderGradient(filterLabel);
			
			filter = new IzFilter(searchComposite);
			filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		}
		{
			LineWidget w = new LineWidget(treeComposite, true, 0, SWT.DEFAULT);
			w.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		viewer = new FilteredCommonViewer(treeComposite, SWT.SINGLE | SWT.FULL_SELECTION, filter, 32);
		tree = viewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		nameColumn = new TreeColumn(tree, SWT.LEFT);
		nameColumn.setText("Name");

		typeColumn = new TreeColumn(tree, SWT.LEFT);
		typeColumn.setImage(ui.imageVSType);
		typeColumn.setText("Type");

		referenceColumn = new TreeColumn(tree, SWT.LEFT);
		referenceColumn.setImage(ui.imageVSReference);
		referenceColumn.setText("VirtualSpace reference");
		
		// Only the name and type widths are restored and saved; the reference column gets no
		// explicit width here.
		nameColumn.setWidth(nameColumnWidth > 0  ? nameColumnWidth : ui.cx(240));
		typeColumn.setWidth(typeColumnWidth > 0  ? typeColumnWidth : ui.cx(150));
		
		SWTHelper.addTreeColumnResizer(tree);
		
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		
		ViewerToolTipSupport.enableFor(viewer);
		
		{
			LineWidget w = new LineWidget(treeComposite, true, 0, SWT.DEFAULT);
			w.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		// Second part of the sash: property editor
		gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		Composite propComposite = new Composite(this, SWT.NONE);
		propComposite.setLayout(gridLayout);
		propComposite.setBackground(ui.border);
		
		{
			LineWidget w = new LineWidget(propComposite, true, 0, SWT.DEFAULT);
			w.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		
		try
		{
			// Any failure here becomes an InternalError, so the sash cannot be built without a
			// property editor.
			propertyEditor = new PropertyEditor(editor, propComposite, PluginActivator.setup, true, memento);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new InternalError("Cannot create properties", e);
		}
		propertyEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Stored weights are used if either is positive, for example {0, 200}. Otherwise the tree
		// and properties split 3:1, giving the tree three quarters of the height.
		setWeights(treeWeight > 0 || propertiesWeight > 0 ? new int[] { treeWeight, propertiesWeight } : new int[] { 3, 1 });
		
		// Setup designer
		DatabaseDesignerProp root = input.getDesigner();
		
		viewer.setComparator(new ViewerComparator());
		viewer.getFilterInstance().addUnfiltered(new Class[] { EditorDatabaseProps.class, EditorInputProps.class, EditorResultSetProps.class });
		// The root is wrapped in an array so the single designer node appears as the tree's top
		// item.
		viewer.setInput(new Object[] {root});
		viewer.expandAll();
		// The listener is added before setSelection so the initial root selection also fills the
		// property editor.
		viewer.addSelectionChangedListener((e) -> {
			onSelectionChanged(e);
		});
		
		viewer.setSelection(new StructuredSelection(root), true);
		
		viewer.addDoubleClickListener((DoubleClickEvent event) -> {
			openVirtualSpace();
		});
		
		tree.setFocus();
	}
	
	/**
	 * Picks the target by container type. Input props give their virtual space, an input variable
	 * its field and a result-set column its column. A result set gives its table, or else the
	 * virtual space of its target participant. Other types, or no target, open nothing.
	 */
	private void openVirtualSpace()
	{
		DesignerProp prop = Activator.getFirstSelectedProperty(viewer.getSelection());
		if (prop != null)
		{
			Object vs = null;
			PropCnr cnr = prop.getPropCnr();
			if (cnr instanceof EditorInputProps)
			{
				EditorInputProps props = (EditorInputProps)cnr;
				vs = props.getVirtualSpace();
			}
			else if (cnr instanceof EditorInputVariable)
			{
				EditorInputVariable var = (EditorInputVariable)cnr;
				vs = var.getVSField();
			}
			else if (cnr instanceof EditorResultSetProps)
			{
				EditorResultSetProps props = (EditorResultSetProps)cnr;
				vs = props.getVSTable();
				if (vs == null)
				{
					VSParticipant p = props.getTargetVirtualSpaceParticipant();
					if (p != null)
						vs = p.getVirtualSpace();
				}
			}
			else if (cnr instanceof EditorResultSetColumnProp)
			{
				EditorResultSetColumnProp props = (EditorResultSetColumnProp)cnr;
				vs = props.getVSColumn();
			}
			
			if (vs != null)
				PropHelper.doOpenAndFocus(true, (GProp)vs, -1); 
		}
	}
	
	private void onSelectionChanged(SelectionChangedEvent e)
	{
		// The selected tree nodes are mapped to their property containers, and those containers
		// become what the property editor edits.
		List<DesignerProp> props = Activator.getSelectedProps(e.getSelection());
		PropCnr[] cnrs = Activator.getPropCnrs(props);
		propertyEditor.setEditedProperties(cnrs);
	}

	/**
	 * Uses the keys the constructor reads. weights[0] and weights[1] match the two panes built
	 * there.
	 */
	public void saveState(IMemento memento)
	{
		memento.putInteger("colWidth1", nameColumn.getWidth());
		memento.putInteger("colWidth2", typeColumn.getWidth());
		
		int[] weights = getWeights();
		memento.putInteger("sash1", weights[0]);
		memento.putInteger("sash2", weights[1]);
		
		propertyEditor.saveState(memento);
	}
}
