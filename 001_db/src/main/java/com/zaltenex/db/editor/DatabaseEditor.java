/*
 * Hosts a database SQL editor: a DTP SQL builder fills the lower pane and a property designer for
 * the same database properties fills the upper pane. initEditor binds the properties, looks up the
 * connection profile and gives the builder its input, and createEditorComposite later builds the
 * panes, restoring the sash weights from a persistent memento. The connection is made only at
 * first focus. When the builder reports an executed SQL statement, the editor registers with
 * ResultListener and follows the results of that one operation. Toolbar actions use the state
 * gathered this way to create VirtualSpace fields for the input variables, create a VirtualSpace
 * table from the result set columns, or fill that table from the finished result set.
 */
package com.zaltenex.db.editor;

import com.zaltenex.Activator;
import com.zaltenex.db.PluginActivator;
import com.zaltenex.db.prop.EditorDatabaseProps;
import com.zaltenex.db.prop.EditorInputProps;
import com.zaltenex.db.prop.EditorInputVariable;
import com.zaltenex.db.prop.EditorResultSetColumnProp;
import com.zaltenex.db.prop.EditorResultSetProps;
import com.zaltenex.editor.PropEditorPart;
import com.zaltenex.editor.PropHelper;
import com.zaltenex.editor.complex.ComplexOperation;
import com.zaltenex.jface.PartAction;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.ISaveableEditor;
import com.zaltenex.swt.OutlinedComposite;
import com.zaltenex.vs.CreateColumnData;
import com.zaltenex.vs.prop.EditorVSColumnHeader;
import com.zaltenex.vs.prop.EditorVSField;
import com.zaltenex.vs.prop.EditorVSGroup;
import com.zaltenex.vs.prop.EditorVSRow;
import com.zaltenex.vs.prop.EditorVSRows;
import com.zaltenex.vs.prop.EditorVSTable;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.ILog;
import com.galvedor.Value;
import com.galvedor.event.EventListener;
import com.galvedor.event.GEvent;
import com.galvedor.event.PropCnrEvent;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSComponent;
import com.galvedor.prop.vs.VSFieldReference;
import com.galvedor.prop.vs.VSTableColumnReference;
import com.galvedor.prop.vs.VSTableReference;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.result.IResultSetObject;
import org.eclipse.datatools.sqltools.result.IResultSetRow;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewPlugin;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.datatools.sqltools.result.model.ResultItem;
import org.eclipse.datatools.sqltools.sqlbuilder.IContentChangeListener;
import org.eclipse.datatools.sqltools.sqlbuilder.IExecuteSQLListener;
import org.eclipse.datatools.sqltools.sqlbuilder.ParseException;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.views.CustomSashForm;
import org.eclipse.datatools.sqltools.sqleditor.internal.SQLEditorResources;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The builder calls back into this editor through notifyContentChange and executedSQL, so the
 * editor learns of text edits and statement runs without polling.
 */
public class DatabaseEditor extends PropEditorPart implements ISaveableEditor, IContentChangeListener, IExecuteSQLListener {

	public final static String ID = DatabaseEditor.class.getName();

	/**
	 * Created in the constructor with this editor as owner and never replaced, so it is non-null
	 * for the editor's whole life, even before initEditor.
	 */
	private final CustomSQLBuilder sqlBuilder;
	/**
	 * Stays null when the profile named by the properties cannot be found; a null profile skips
	 * setInput and the connect at first focus, and makes the status line show an error.
	 */
	IConnectionProfile connectionProfile;
	/**
	 * Cleared just before the first connect attempt, so a failed connect is not retried on later
	 * focus changes.
	 */
	private boolean pendingConnect = true;
	/**
	 * Off until enableDirtyTracking is called; while off, content changes are ignored and
	 * isAdditionalDataDirty reports false.
	 */
	private boolean dirtyTracking;
	/**
	 * While true, isAdditionalDataDirty reports false; saveAdditionalData sets it only for the
	 * duration of a save, and enableDirtyTracking clears it so the first save happens.
	 */
	boolean additionalDataClean = true;

	private CustomSQLBuilderActionBarContributor actionBarContributor;
	EditorDatabaseProps databaseProps;

	/**
	 * The operation of the last executed statement, bound by the first result callback after
	 * executedSQL; together with executionPending, resultSetObject and populatePending it decides
	 * which result callbacks count and whether populating is possible.
	 */
	private OperationCommand operationCommand;
	private boolean executionPending;
	private IResultSetObject resultSetObject;
	private boolean populatePending;

	private CustomSashForm sashForm;

	private PartAction createInputVariablesAction;
	private PartAction createVsFieldsAction;
	private PartAction createVsTableAction;
	private PartAction populateVsTableAction;
	private PartAction formatSqlAction;

	/**
	 * Built in createEditorComposite; saveStateImpl and doOpen depend on it, so they do nothing or
	 * must not run before the composite exists.
	 */
	DesignerSashForm paneLayout;
	/**
	 * Set when the framework already delivered a memento, so restoreState does not read the one
	 * kept in the properties a second time.
	 */
	private boolean mementoRestored;

	@SuppressWarnings("rawtypes")
	private final EventListener propListener = new EventListener() {
		@Override
		public void onEvent(GEvent e) {
			switch (e.getEventID()) {
				case 3: {
					PropCnrEvent et = (PropCnrEvent) e;
					GProp<?> prop = et.getProperty();
					if (prop instanceof VSTableReference) {
						removeTableReference((VSTableReference) prop, et.getContainer());
					}
					break;
				}
			}
		}
	};

	public DatabaseEditor() {
		super(EditorDatabaseProps.class);
		this.sqlBuilder = new CustomSQLBuilder(this);
	}

	@Override
	protected void initEditor(PropCnr mainProps) throws PartInitException {
		this.databaseProps = (EditorDatabaseProps) mainProps;
		this.databaseProps.addPropListener(this.propListener);

		this.loadConnectionProfile();

		this.sqlBuilder.setLoadOnConnection(true);

		SQLBuilderEditorInput input = this.databaseProps.createInput();

		if (this.connectionProfile != null) {
			try {
				// A ParseException is swallowed so an editor whose stored SQL does not parse still
				// opens; other failures abort opening as a PartInitException.
				this.sqlBuilder.setInput(input);
			} catch (ParseException e) {
				// Don't worry this happens when custom SQL has errors
			} catch (PartInitException e) {
				throw e;
			} catch (Throwable e) {// Unlikely exception
				throw new PartInitException("Failed creating SQLBuilder Editor", e);
			}
		}

		this.sqlBuilder.addContentChangeListener(this);
		this.sqlBuilder.addExecuteSQLListener(this);

		IEditorSite editorSite = getEditorSite();
		this.actionBarContributor = this.sqlBuilder.getActionBarContributor();
		this.actionBarContributor.init(editorSite.getActionBars(), editorSite.getPage());
		this.actionBarContributor.setActiveEditor(this);
		// The action bars are shared: the workbench hands each activated DatabaseEditor to their contributor
		((EditorActionBars) editorSite.getActionBars()).setEditorContributor(this.actionBarContributor);
		updateStatusLine();

		// Obtaining the singleton here makes sure it exists before any SQL runs; this editor
		// registers with it only in executedSQL.
		ResultListener.getInstance();
	}

	public SQLBuilderActionBarContributor getActionBarContributor() {
		return this.sqlBuilder.getActionBarContributor();
	}

	public void setActionBarContributor(CustomSQLBuilderActionBarContributor actionBarContributor) {
		this.sqlBuilder.setActionBarContributor(actionBarContributor);
	}

	public CustomSQLBuilder getSQLBuilder() {
		return this.sqlBuilder;
	}

	public EditorDatabaseProps getDatabaseProps() {
		return this.databaseProps;
	}

	@Override
	public void onClose() {
		if (this.databaseProps != null && this.sqlBuilder != null) {
			if (this.sqlBuilder.getSourceViewer() != null) {
				if (!this.databaseProps.isDisposed()) {
					saveState();
					this.databaseProps.save(this.sqlBuilder, false);
				}
			}
		}
	}

	@Override
	public void dispose() {
		if (this.databaseProps != null) {
			this.databaseProps.removePropListener(this.propListener);
		}
		ResultListener.getInstance().removeEditor(this);
		super.dispose();
	}

	@Override
	protected void restoreMemento() {
		if (this.restoreMemento == null) {
			return;
		}

		this.mementoRestored = true;
	}

	/**
	 * Falls back to the memento kept in the database properties when the framework supplied none,
	 * and runs the same restoreMemento path for it.
	 */
	private void restoreState() {
		if (this.mementoRestored) {
			return;
		}
		this.restoreMemento = this.databaseProps.getPersistentMemento(false);
		if (this.restoreMemento != null) {
			restoreMemento();
		}
	}

	private void saveState() {
		// Asks for the memento with true, while every reading call passes false.
		saveStateImpl(this.databaseProps.getPersistentMemento(true));
	}

	@Override
	protected void saveStateImpl(IMemento memento) {
		if (memento != null) {
			if (this.paneLayout != null && this.databaseProps != null && !this.databaseProps.isDisposed()) {
				int[] weights = this.sashForm.getWeights();
				memento.putInteger("hsash1", weights[0]);
				memento.putInteger("hsash2", weights[1]);
				this.paneLayout.saveState(memento);
			}
		}
	}

	/**
	 * Reports dirty only once tracking is on and additional data is not marked clean, and then
	 * defers to the builder's own dirty flag; without a source viewer there is nothing to save.
	 */
	public boolean isAdditionalDataDirty() {
		if (this.dirtyTracking && !this.additionalDataClean) {
			if (this.sqlBuilder.getSourceViewer() == null) {
				return false;
			}
			return this.sqlBuilder.isDirty();
		}
		return false;
	}

	/**
	 * Runs on the UI thread via syncExec because it touches the viewer and widgets. The SQL text
	 * is first refreshed, then layout and builder contents are saved. Flags are reset again in a
	 * queued runnable that runs after the events already pending on the display, leaving
	 * additionalDataClean false so later edits count as dirty.
	 */
	public void saveAdditionalData(IProgressMonitor monitor) {
		Display display = Display.getDefault();
		display.syncExec(() -> {
			CustomSQLSourceViewer viewer = DatabaseEditor.this.sqlBuilder.getSourceViewer();
			if (viewer != null) {
				viewer.doRefresh(true);
				saveState();
				// Marking clean before saving makes isAdditionalDataDirty return false while the
				// save is in progress.
				DatabaseEditor.this.additionalDataClean = true;
				DatabaseEditor.this.sqlBuilder.setDirty(false);
				DatabaseEditor.this.databaseProps.save(DatabaseEditor.this.sqlBuilder, true);
				display.asyncExec(() -> {
					viewer.setTextChanged(false);
					viewer.setTextDirty(false);
					DatabaseEditor.this.sqlBuilder.setDirty(false);
					DatabaseEditor.this.additionalDataClean = false;
				});
			}
		});
	}

	@Override
	public void notifyContentChange() {
		if (this.dirtyTracking) {
			verifyDirtyStateChanged();
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.equals(IContentOutlinePage.class) && this.sqlBuilder != null) {
			return adapter.cast(this.sqlBuilder.getContentOutlinePage(null));
		}
		return super.getAdapter(adapter);
	}

	void loadConnectionProfile() {
		String profileName = this.databaseProps.getConnectionProfileName();
		// A NullPointerException during the lookup leaves connectionProfile unchanged, so on the
		// first call it stays null.
		try {
			this.connectionProfile = ProfileManager.getInstance().getProfileByName(profileName);
		} catch (NullPointerException e) {
			// Profile not available, keep the current one
		}
	}

	/**
	 * Sets the status line to reflect the current underlying connection
	 */
	void updateStatusLine() {
		// Returns quietly when the site or its action bars are not available yet. The status text
		// is the connection name with underscores as spaces, a space after each comma and double
		// spaces reduced in one pass; for example "a,_b" becomes "a, b", then "a,  b", then "a,
		// b".
		IEditorSite site = getEditorSite();
		if (site == null) {
			return;
		}
		IActionBars bars = site.getActionBars();
		if (bars == null) {
			return;
		}
		IStatusLineManager statusLineManager = bars.getStatusLineManager();
		String statusText, errText = null;
		if (this.connectionProfile == null) {
			statusText = errText = "Connection profile not found";
		} else {
			try {
				statusText = this.sqlBuilder.getConnectionInfo().getName().replace('_', ' ').replace(",", ", ").replace("  ", " ");
			} catch (NullPointerException e) {
				statusText = errText = SQLEditorResources.SQLEditor_connection_status_noConnection;
			}
		}
		// errText is null on success, which clears any earlier error message.
		statusLineManager.setErrorMessage(errText);
		statusLineManager.setMessage(statusText);
		bars.updateActionBars();
	}

	private void createActions() {
		// Each action runs the same method that updateStatesEx calls with false to decide whether
		// the action is enabled, so enablement and execution share one set of checks.
		this.formatSqlAction = new PartAction(this, "Format SQL statement", "Formats the SQL statement", PluginActivator.getIcon("refresh.gif"), PluginActivator.getIcon("refresh_disabled.gif")).with(() -> {
			CustomSQLSourceViewer viewer = DatabaseEditor.this.sqlBuilder.getSourceViewer();
			if (viewer != null) {
				viewer.doRefresh(true);
			}
		});
		this.createInputVariablesAction = new PartAction(this, "Create input variable names", "Creates input variable names for SQL '?' variables named VS_nn", PluginActivator.getIcon("input_variable_wizard.gif"), PluginActivator.getIcon("input_variable_wizard_disabled.gif")).with(() -> {
			CustomSQLSourceViewer viewer = DatabaseEditor.this.sqlBuilder.getSourceViewer();
			if (viewer != null) {
				viewer.createInputVariables(true);
			}
		});
		this.createVsFieldsAction = new PartAction(this, "Create VirtualSpace Fields for Input Variables", "Creates VirtualSpace Fields for the Input Variables and/or connects them", PluginActivator.getIcon("vs_fields_wizard.gif"), PluginActivator.getIcon("vs_fields_wizard_disabled.gif")).with(() -> createVsFields(true));
		this.createVsTableAction = new PartAction(this, "Create VirtualSpace Table for Result Set", "Creates the VirtualSpace Table for the Result Set with all columns and connects them", PluginActivator.getIcon("table_wizard.gif"), PluginActivator.getIcon("table_wizard_disabled.gif")).with(() -> createVsTable(true));
		this.populateVsTableAction = new PartAction(this, "Populate VS Table from the Result Set", "Populates the VirtualSpace Table from the Result Set", PluginActivator.getIcon("populate.gif"), PluginActivator.getIcon("populate_disabled.gif")).with(() -> populateVsTable(true));
	}

	@Override
	protected void createEditorComposite(Composite parent) {
		// The saved memento must be in place before the panes are built, because the sash weights
		// and the designer pane read it.
		restoreState();
		createActions();

		addToolbarSeparator();
		addToolbarPushButton(this.formatSqlAction);
		addToolbarSeparator();
		addToolbarPushButton(this.createInputVariablesAction);
		addToolbarPushButton(this.createVsFieldsAction);
		addToolbarPushButton(this.createVsTableAction);
		addToolbarSeparator();
		addToolbarPushButton(this.populateVsTableAction);

		parent.setLayout(new FillLayout());
		this.sashForm = new CustomSashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);

		OutlinedComposite topPart = new OutlinedComposite(this.sashForm);
		OutlinedComposite bottomPart = new OutlinedComposite(this.sashForm);

		int topWeight = 0;
		int bottomWeight = 0;

		IMemento persistentMemento = this.databaseProps.getPersistentMemento(false);
		if (persistentMemento != null) {
			Integer i = persistentMemento.getInteger("hsash1");
			if (i != null) {
				topWeight = i;
			}
			i = persistentMemento.getInteger("hsash2");
			if (i != null) {
				bottomWeight = i;
			}
		}
		// Falls back to a 2:3 split only when both weights are missing or zero; a memento with
		// only hsash1=4 gives the weights {4, 0}.
		if (topWeight == 0 && bottomWeight == 0) {
			topWeight = 2;
			bottomWeight = 3;
		}
		this.sashForm.setWeights(new int[] { topWeight, bottomWeight });

		this.paneLayout = new DesignerSashForm(topPart, this, this.databaseProps, persistentMemento);

		// Build the outlined part of the top part
		topPart.setFirstChildAsCenterArea();
		topPart.addLine(SWT.RIGHT, 0, -1);

		// The SQL builder occupies the second (bottom) sash child, the designer the first.
		this.sqlBuilder.createClient(bottomPart);
		bottomPart.setFirstChildAsCenterArea();
		bottomPart.addLine(SWT.LEFT, 0, -1);
	}

	boolean isDirtyTracking() {
		return this.dirtyTracking;
	}

	void enableDirtyTracking() {
		// Resets the builder's dirty flag before tracking starts, so edits made while loading are
		// not counted.
		if (!this.dirtyTracking) {
			this.sqlBuilder.setDirty(false);
			this.dirtyTracking = true;
			this.additionalDataClean = false; // first save of this data should happen
		}
	}

	@Override
	protected void onSetFocus() {
		super.onSetFocus();

		CustomSQLSourceViewer viewer = this.sqlBuilder.getSourceViewer();
		if (viewer != null) {
			viewer.getControl().setFocus();
		}

		if (this.connectionProfile != null) {
			try {
				if (this.pendingConnect) {
					this.pendingConnect = false;
					this.sqlBuilder.connectIfNeeded(this);
				}
			} catch (Throwable e) {
				Activator.openError(getShell(), "Failed SQL Builder Connection", "Failed to connect at first focus.", e);
			}
		}
		updateStatusLine();

	}

	@Override
	protected void selectionChangedEx(SelectionChangedEvent event) {
	}

	@Override
	protected void updateStatesEx() {
		// Does nothing until createActions has run. Each action is enabled from a dry run of its
		// own method; every dry run also needs a source viewer.
		if (this.formatSqlAction == null) {
			return;
		}
		CustomSQLSourceViewer viewer = this.sqlBuilder.getSourceViewer();
		this.formatSqlAction.setEnabled(viewer != null && viewer.doRefresh(false));
		this.createInputVariablesAction.setEnabled(viewer != null && viewer.createInputVariables(false));
		this.createVsFieldsAction.setEnabled(viewer != null && createVsFields(false));
		this.createVsTableAction.setEnabled(viewer != null && createVsTable(false));
		this.populateVsTableAction.setEnabled(viewer != null && populateVsTable(false));
	}

	@Override
	public boolean doOpen(GProp<?>[] path) {
		// Tries the props of the path in order and stops at the first one this editor can open.
		for (GProp<?> prop : path) {
			if (doOpen(prop, -1, null)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean doOpen(GProp<?> prop, int index, String colnm) {
		// Props outside the database properties are refused. The input SQL prop focuses the
		// builder's design viewer; any other prop selects the nearest designer node in the tree
		// and then focuses the property editor on it.
		if (prop.isPropChildOf(this.databaseProps)) {
			if (prop == this.databaseProps.getInputSQLProp()) {
				this.sqlBuilder.getDesignViewer().setFocus();
				return true;
			}
			DesignerProp dp = PropHelper.getDesignerProp(prop);
			if (dp != null) {
				PropHelper.setNearestSelection(this.paneLayout.viewer, dp);
			}
			return this.paneLayout.propertyEditor.setFocus(prop, index, colnm);
		}
		return false;
	}

	@Override
	protected void performPrint() {
	}

	// -------------------------------------------------------------------------
	// private implementation methods

	private boolean createVsFields(boolean doIt) {
		EditorInputProps in = this.databaseProps.getInputProps();
		EditorVirtualSpace vs = in.getVirtualSpace();
		if (vs == null) {
			return false;
		}

		boolean possibleOperation = false;
		EditorInputVariable[] vars = in.getInputVariables();

		for (EditorInputVariable var : vars) {
			VSFieldReference r = var.getVSVariableReference();
			if (r == null || r.getString() == null || r.getString().isEmpty()) {
				String fieldName = Atom.createValidName(var.getVariableName(), false);
				if (fieldName.isEmpty()) {
					continue;
				}
				GProp<?> vsf = vs.getProp(fieldName);
				if (vsf == null || vsf instanceof EditorVSField) {
					possibleOperation = true;
					break;
				}
			}
		}
		if (!possibleOperation) {
			return false;
		}
		if (doIt) {
			// Unconnected variables whose VS Field is missing (to be created) or already present (to be connected)
			ArrayList<EditorInputVariable> vfToBeCreated = new ArrayList<>();
			ArrayList<EditorInputVariable> vfToBeConnected = new ArrayList<>();
			for (EditorInputVariable var : vars) {
				VSFieldReference r = var.getVSVariableReference();
				if (r != null && r.getString() != null && !r.getString().isEmpty()) {
					continue;
				}
				String fieldName = Atom.createValidName(var.getVariableName(), false);
				if (fieldName.isEmpty()) {
					continue;
				}
				GProp<?> vsf = vs.getProp(fieldName);
				if (vsf == null) {
					vfToBeCreated.add(var);
				} else if (vsf instanceof EditorVSField) {
					vfToBeConnected.add(var);
				}
			}
			StringBuilder sb = new StringBuilder("Do you wish to perform the following operation");
			// The plural "operations" is used when more than one variable is affected in total,
			// counting both lists together.
			if (vfToBeConnected.size() + vfToBeCreated.size() > 1) {
				sb.append('s');
			}
			sb.append('?');
			if (!vfToBeCreated.isEmpty()) {
				sb.append(vfToBeCreated.size() > 1 ? "\n\nCreate VS Fields and connect them for:" : "\n\nCreate VS Field and connect it for:");
				for (EditorInputVariable var : vfToBeCreated) {
					String varName = var.getVariableName();
					String fieldName = Atom.createValidName(varName, false);
					sb.append("\n     - ").append(fieldName);
					if (!varName.equals(fieldName)) {
						sb.append(" to variable ").append(varName);
					}
				}
			}
			if (!vfToBeConnected.isEmpty()) {
				sb.append(vfToBeConnected.size() > 1 ? "\n\nConnect VS Fields:" : "\n\nConnect VS Field:");
				for (EditorInputVariable var : vfToBeConnected) {
					String varName = var.getVariableName();
					String fieldName = Atom.createValidName(varName, false);
					sb.append("\n     - ").append(fieldName);
					if (!varName.equals(fieldName)) {
						sb.append(" (variable ").append(varName).append(')');
					}
				}
			}
			if (!MessageDialog.openQuestion(getShell(), "Create VirtualSpace Fields for Input Variables", sb.toString())) {
				return false;
			}
			ComplexOperation o = new ComplexOperation("Create VirtualSpace Fields for Input Variables", null, this);
			for (EditorInputVariable var : vfToBeCreated) {
				// Created fields never allow null, and their initial value is the default of the
				// type derived from the variable's SQL type, or of String when no type can be
				// derived.
				final boolean nullable = false;

				String varName = Atom.createValidName(var.getVariableName(), false);
				EditorVSField vf = new EditorVSField(Atom.get(varName));
				vf.setNullAllowed(nullable);
				Value.Type vftype = Value.typeFromSQLType(var.getSQLDataType());
				if (vftype == null) {
					vftype = Value.Type.String;
				}
				vf.setRawValue(vftype.getDefaultValue(nullable), this.databaseProps);
				o.addProp(vs, vf);
			}
			// Connect and update variables to new ValueField values, if possible
			vfToBeConnected.addAll(vfToBeCreated); // so connect the created and link variables too!
			for (EditorInputVariable var : vfToBeConnected) {
				String varName = var.getVariableName();
				String vfName = Atom.createValidName(varName, false);
				EditorVSField vf = vs.getProp(vfName, EditorVSField.class);
				if (vf == null) {
					ILog.SEVERE(getClass(), "Couldn't find VS Field " + vfName + " for database input variable " + varName);
				} else {
					VSFieldReference r = var.getVSVariableReference();
					// A variable with an empty reference has it updated in place; a variable with
					// none gets a new reference prop.
					if (r != null) {
						// Reconnect variable to possibly other Field
						o.setPropValue(r, vfName);
					} else {
						o.addProp(var, new VSFieldReference(Atom.REFERENCE, vfName));
					}
				}
			}
			PropHelper.executeOperation(getShell(), o);
			return true;
		}
		return true;
	}

	/**
	 * The dry run is true only when result set properties exist, have columns, the table reference
	 * does not resolve to a table, and every column has a name and no VirtualSpace reference yet.
	 * The real run works out the target container and name, confirms the column list, and in one
	 * ComplexOperation adds the table, replaces the table reference and links each column.
	 */
	private boolean createVsTable(boolean doIt) {
		EditorResultSetProps rs = this.databaseProps.getResultSetProps();
		if (rs == null) {
			return false;
		}
		EditorResultSetColumnProp[] cols = rs.getColumns();
		if (cols.length == 0) {
			return false;
		}
		VSTableReference tableRef = rs.getVSTableReference();
		if (tableRef != null && tableRef.getVSTarget() != null) {
			return false;
		}
		for (EditorResultSetColumnProp col : cols) {
			String name = col.getColumnName();
			if (name == null || col.getVSVariableReference() != null) {
				return false;
			}
		}

		if (!doIt) {
			return true;
		}

		// Without a VirtualSpace there is nowhere to put the table, so the result set properties
		// are opened for the user to connect one.
		EditorVirtualSpace vs = rs.getVirtualSpace();
		if (vs == null) {
			MessageDialog.openWarning(getShell(), "Create VS Table", "The VirtualSpace connection must first be established.");
			doOpen(rs, -1, null);
			return false;
		}

		PropCnr tableContainer = vs;
		String currentName = null;
		int currentNameStart = -1;
		// Find illegal references to components in the VirtualSpace
		if (tableRef != null) {
			currentName = tableRef.getReference();
			GProp<?> prop = vs.getPropFromPath(currentName);
			if (prop != null) {
				PropCnr pr = prop.getParent();
				if ((pr instanceof EditorVirtualSpace || pr instanceof EditorVSGroup) && prop instanceof VSComponent) {
					if (!MessageDialog.openQuestion(getShell(), "Create VS Table", "The name '" + currentName + "' is already taken in the VirtualSpace.\n\n\n\nDo you wish to generate a new table name?")) {
						return false;
					}
					currentName = null;
				} else {
					if (!MessageDialog.openQuestion(getShell(), "Create VS Table", "The table reference '" + currentName + "' is invalid.\n\nDo you wish to generate a new table name?")) {
						return false;
					}
					currentName = null;
				}
			} else {
				// Check if container could be found and use it
				int index = currentName.lastIndexOf('/');
				// For a reference "grp/orders" whose "grp" is a group or the VirtualSpace, the
				// table goes into that container under the name "orders".
				if (index >= 0) {// Hmmm Path
					prop = vs.getPropFromPath(currentName.substring(0, index));
					if (prop instanceof EditorVirtualSpace || prop instanceof EditorVSGroup) {
						tableContainer = (PropCnr) prop;
						currentName = currentName.substring(index + 1);
					} else {
						if (!MessageDialog.openQuestion(getShell(), "Create VS Table", "The table reference '" + currentName + "' parent is not found or invalid.\n\nDo you wish to generate a new table name?")) {
							return false;
						}
						currentName = null;
						currentNameStart = -1;
					}
				}
			}
		}
		// An empty name is passed to createTable when no usable name remains.
		if (currentName == null) {
			currentName = "";
		}
		int sz = cols.length;
		//-- Offer column names for creation
		CreateColumnData[] ccd = new CreateColumnData[sz];
		// Each column offers its label, or its name when the label is null, together with its
		// type, nullability and description; the index in ccd matches the index in cols.
		while (--sz >= 0) {
			String s = cols[sz].getColumnLabel();
			if (s == null) {
				s = cols[sz].getColumnName();
			}
			ccd[sz] = new CreateColumnData(s, Value.typeFromSQLType(cols[sz].getSQLDataType()), cols[sz].isNullable(), cols[sz].getDescription());
		}
		// The dialog lists the names read from ccd after createTable has run, and those same names
		// become the column references below.
		EditorVSTable tb = EditorVSTable.createTable(tableContainer, currentName, ccd);
		String msg = "Do you wish to create a VS Table with the columns names below?\n";
		for (CreateColumnData cd : ccd) {
			msg += "\n" + cd.name;
		}

		if (!MessageDialog.openQuestion(getShell(), "Create VS Table", msg)) {
			return false;
		}

		ComplexOperation o = new ComplexOperation("Create VS Table", null, this);

		o.addProp(tableContainer, tb);
		if (tableRef != null) {
			o.removeProp(tableRef);
		}
		// The new reference holds the table's name relative to the VirtualSpace, so it resolves
		// from there.
		o.addProp(rs, new VSTableReference(Atom.get("vsTable"), tb.getRelativePropName(vs)));
		// Update variables too
		sz = ccd.length;
		// Column i of the result set is linked to the table column named ccd[i].name.
		while (--sz >= 0) {
			VSTableColumnReference r = new VSTableColumnReference(Atom.REFERENCE, ccd[sz].name);
			o.addProp(cols[sz], r);
		}

		PropHelper.executeOperation(getShell(), o);
		if (MessageDialog.openQuestion(getShell(), "Create VS Table", "The VS Table has been created.\n\nDo you wish to open it?")) {
			return PropHelper.doOpenAndFocus(true, tb, 0);
		}
		return true;
	}

	@Override
	public void executedSQL() {
		this.executionPending = true;
		this.populatePending = false;
		this.operationCommand = null;
		this.resultSetObject = null;
		ResultListener.getInstance().addEditor(this);
		postAsyncUpdateStates();
	}

	/**
	 * The first callback after executedSQL binds its operation; from then on only callbacks for
	 * that operation count. Once the instance is finished and a result set was seen, a populate is
	 * scheduled just once, with populatePending blocking repeats.
	 */
	void onResultItemChanged(IResultInstance instance, OperationCommand operation, ResultItem resultItem) {
		if (this.operationCommand == null && this.executionPending) {
			this.executionPending = false;
			this.populatePending = false;
			this.operationCommand = operation;
		}
		if (this.operationCommand == operation) {
			if (resultItem != null) {
				Object data = resultItem.getResultObject();
				if (data instanceof IResultSetObject) {
					this.resultSetObject = (IResultSetObject) data;
				}
			}
			postAsyncUpdateStates();
			if (instance.isFinished()) {
				if (this.resultSetObject != null && !this.populatePending) {
					this.populatePending = true;
					schedulePopulate();
				}
			}
		}
	}

	private void schedulePopulate() {
		// Populating shows dialogs, so it is queued to run on the UI thread.
		Display.getDefault().asyncExec(() -> populateVsTable(true));
	}

	void onResultClosed(OperationCommand oc) {
		// A null operation closes whichever operation is bound; a non-null one closes only the
		// matching operation.
		if (this.operationCommand == oc || (oc == null && this.operationCommand != null)) {
			this.executionPending = false;
			this.resultSetObject = null;
			this.operationCommand = null;
			this.populatePending = false;
			postAsyncUpdateStates();
		}

	}

	/**
	 * Needs a bound, finished operation with a result set, result set properties with columns, and
	 * a linked VirtualSpace table. The column loop only looks for the first column mapped to the
	 * table; the whole populate then runs inside that one iteration, and the method returns false
	 * when no column is mapped.
	 */
	private boolean populateVsTable(boolean doIt) {
		if (this.operationCommand == null || this.resultSetObject == null) {
			return false;
		}

		EditorResultSetProps rs = this.databaseProps.getResultSetProps();
		if (rs == null) {
			return false;
		}
		EditorVSTable vsTable = rs.getVSTable();
		if (vsTable == null) {
			return false;
		}
		IResultInstance ri = ResultsViewPlugin.getDefault().getResultManager().getInstance(this.operationCommand);
		if (ri == null || !ri.isFinished()) {
			return false;
		}
		EditorResultSetColumnProp[] cols = rs.getColumns();
		if (cols.length == 0) {
			return false;
		}

		for (EditorResultSetColumnProp col : cols) {
			EditorVSColumnHeader vscol = col.getVSColumn();
			if (vscol == null) {
				continue;
			}
			if (!doIt) {
				return true;
			}
			// Row data is copied first, before any dialog, and the copies are what the table is
			// filled from.
			ArrayList<Object[]> records = new ArrayList<>();
			@SuppressWarnings("unchecked")
			Iterator<IResultSetRow> it = this.resultSetObject.getDisplayRecords();
			while (it.hasNext()) {
				IResultSetRow rSetRow = it.next();
				Object data[] = rSetRow.getData();
				records.add(data.clone());
			}
			int rowSz = records.size();
			int maxRowSz = rs.getMaximumRowCount();
			// A maximum of 0 or above 1000 is treated as 1000; a maximum of 200 stays 200, while
			// 5000 becomes 1000.
			if (maxRowSz == 0 || maxRowSz > 1000) {
				maxRowSz = 1000;
			}
			if (!MessageDialog.openQuestion(getShell(), "Populate VS Table", rowSz > maxRowSz ? "Do you wish to populate the VS Table with the first " + maxRowSz + " rows from the result set containing a total of " + rowSz + " rows?" : "Do you wish to populate the VS Table from the result set that contains a total of " + rowSz + " rows?")) {
				return false;
			}
			// Now all conditions to do the POPULATE operation are met
			// Do it now
			EditorVSColumnHeader[] headers = vsTable.getColumnHeaders();
			int hsz = headers.length;
			EditorVSField[] rowFields = new EditorVSField[hsz];
			EditorVSField[] templates = new EditorVSField[hsz];
			Atom[] fieldNames = new Atom[hsz];
			// One empty field per table column, named by its index ("0", "1", ...), serves as a
			// template for cloned row fields.
			for (int i = hsz; --i >= 0;) {
				fieldNames[i] = Atom.get(Integer.toString(i));
				templates[i] = (EditorVSField) headers[i].createEmptyField(fieldNames[i]);
			}
			int colSz = cols.length;
			int[] colIndexes = new int[colSz];
			int csz = colSz;
			// Maps each result set column to its table column index, with -1 for unmapped columns,
			// which are skipped in every row.
			while (--csz >= 0) {
				EditorVSColumnHeader prColumn = cols[csz].getVSColumn();
				colIndexes[csz] = prColumn == null ? -1 : prColumn.getColumnIndex();
			}
			// Start with ONE clone operation of the table, so that only 1 replace operation
			// is required to finish the operation
			EditorVSTable newTable = vsTable.clone();
			EditorVSRows vsRows = newTable.getRowsContainer();
			int rowCount = 0;

			boolean lastRowOverwrite = rs.doOverwrite();
			// Without overwrite the clone starts empty; with overwrite the existing rows are kept
			// and written over from the top.
			if (!lastRowOverwrite) {
				newTable.clear();
			}
			for (Object[] rsRow : records) {
				++rowCount;
				// The loop stops with rowCount one past the limit; with a limit of 1000 and 1500
				// records it ends at 1001, which the final message detects through rowCount >
				// maxRowSz.
				if (rowCount == maxRowSz + 1) {
					ILog.INFO(getClass(), "Maximum amout of rows (" + maxRowSz + ") for VS Table population reached");
					break;
				}
				for (int j = hsz; --j >= 0;) {
					rowFields[j] = null;
				}
				int index = -1;
				for (EditorResultSetColumnProp prColumn : cols) {
					++index;
					int indexInTable = colIndexes[index];
					if (indexInTable < 0) {
						continue;
					}

					int sqlIndex = prColumn.getColumnIndex();
					// The column's own result set index selects the value; an out-of-range index
					// is logged only on the first row and leaves that table cell empty.
					if (sqlIndex >= 0 && sqlIndex < rsRow.length) {
						Object obj = rsRow[sqlIndex];
						// Set SQL value into ValueField instance
						EditorVSField vf = templates[indexInTable].clone();
						try {
							vf.setValue(obj, true);
						} catch (Exception e) {
							// Log full diagnostics, then fall back to an acceptable value
							ILog.WARNING(getClass(), "Value is column could not be set from database result set: " + e.getMessage(), new Object[] { "Column name: " + prColumn.getColumnName(), "Column index: " + sqlIndex, "Database value: " + obj, "Database value class: " + (obj == null ? "NULL" : obj.getClass().getName()), "Database value type: " + prColumn.getSQLDataTypeString(), "VS Field data type: " + vf.getValueTypeString(), e });
							vf.assignAcceptableValue();
						}
						rowFields[indexInTable] = vf;
					} else if (rowCount == 1) {// Don't keep posting these messages for every row!
						ILog.WARNING(getClass(), "Column " + prColumn.getColumnName() + " specifies a Result Set Column index of " + sqlIndex + " which is out of range");
					}
				}
				// Write the fields of this row into an existing row when overwriting, otherwise into a new row
				EditorVSRow rowObject = null;
				// When overwriting, record n (counted from 1) goes into existing row n-1, and only
				// mapped fields are inserted; when that row does not exist, a new row is appended
				// instead.
				if (lastRowOverwrite) {
					EditorVSRow existingRow = vsRows.getRow(rowCount - 1);
					if (existingRow != null) {
						rowObject = existingRow;
						for (int j = 0; j < hsz; j++) {
							EditorVSField vsf = rowFields[j];
							if (vsf != null) {
								existingRow.insertField(vsf, j, null);
							}
						}
						continue;
					}
				}
				// A new row gets a field for every table column, with template clones filling the
				// unmapped ones.
				int index2 = 0;
				rowObject = vsRows.createRow();
				for (EditorVSField vsf : rowFields) {
					if (vsf == null) {
						vsf = templates[index2].clone();
					}
					rowObject.addProp2(vsf);
					++index2;
				}
				vsRows.addProp2(rowObject);
			}
			ComplexOperation operation = new ComplexOperation("Populate VS Table from database result set", null, this);
			// Replace the table with the populated copy
			PropCnr parentObject = vsTable.getParent();
			operation.removeProp(vsTable);
			operation.addProp(parentObject, newTable);
			PropHelper.executeOperation(getShell(), operation);
			if (MessageDialog.openQuestion(getShell(), "Populate VS Table", (rowCount > maxRowSz ? "The VS Table has been populated with " + maxRowSz + " rows, i.e. the maximum amount of rows allowed." : "The VS Table has been populated with " + rowCount + " rows.") + "\n\nDo you wish to go to the VS Table?")) {
				return PropHelper.doOpenAndFocus(true, newTable, 0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes the references for the columns.
	 *
	 * @param tableRef the table reference that was removed
	 * @param child the container the table reference was removed from
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void removeTableReference(VSTableReference tableRef, PropCnr child) {
		ArrayList<GProp> props = new ArrayList<>();
		if (child.getAllProps(VSTableColumnReference.class, props) > 0) {
			if (Display.getDefault().getThread() == Thread.currentThread()) {
				if (!MessageDialog.openQuestion(getShell(), "Remove Table Reference", "Do you wish to remove all Table Column references too?")) {
					return;
				}
				ComplexOperation o = new ComplexOperation("Remove Table Column References", null, this);
				for (GProp p : props) {
					o.removeProp((VSTableColumnReference) p);
				}

				PropHelper.executeOperation(getShell(), o);
			}
		}
	}
}
