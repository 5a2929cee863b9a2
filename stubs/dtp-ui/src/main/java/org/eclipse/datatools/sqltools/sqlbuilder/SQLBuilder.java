/* Stand-in for DTP's SQLBuilder: an SQL source pane over a parsed domain model, with a placeholder designer. */
package org.eclipse.datatools.sqltools.sqlbuilder;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInputUsageOptions;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IOmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.datatools.sqltools.sqlbuilder.model.WindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.views.CustomSashForm;
import org.eclipse.datatools.sqltools.sqlbuilder.views.DesignViewer;
import org.eclipse.datatools.sqltools.sqlbuilder.views.graph.GraphControl;
import org.eclipse.datatools.sqltools.sqlbuilder.views.source.SQLSourceViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The source viewer's text is the statement: edits mark it for parsing, and
 * {@link #reparseIfRequired()} parses it into the domain model. The builder is dirty while the
 * text is.
 */
public class SQLBuilder implements IContentChangeListener, IMenuListener {
	private static final String[] TYPE_NAMES = { "SELECT", "INSERT", "UPDATE", "DELETE", "Full select", "WITH", "MERGE" };

	protected final IEditorPart _editor;
	protected SQLBuilderActionBarContributor _actionBarContributor;
	protected boolean _inCreateClient;
	protected Composite _parentControl;
	protected CustomSashForm _sashMain;
	protected CustomSashForm _sashSourceGraph;
	protected CustomSashForm _sashGraphOutline;
	protected ISQLBuilderEditorInput _sqlBuilderEditorInput;
	protected boolean _inputLoaded;
	protected SQLSourceViewer _sourceViewer;
	protected boolean _clientCreated;
	protected ISQLBuilderEditorInputUsageOptions _editorInputUsageOptions;
	protected IWindowStateInfo _windowStateInfo;
	protected final SQLDomainModel _sqlDomainModel = new SQLDomainModel();
	protected GraphControl _graphControl;
	protected DesignViewer _designViewer;
	private boolean _dirty;
	private boolean _loadOnConnection;
	private final ListenerList<IContentChangeListener> contentChangeListeners = new ListenerList<>();
	private final ListenerList<IExecuteSQLListener> executeSQLListeners = new ListenerList<>();

	public SQLBuilder(IEditorPart editor) {
		_editor = editor;
	}

	public SQLBuilderActionBarContributor getActionBarContributor() {
		if (_actionBarContributor == null) {
			_actionBarContributor = new SQLBuilderActionBarContributor();
			_actionBarContributor.setActiveSQLBuilder(this);
		}
		return _actionBarContributor;
	}

	public void setActionBarContributor(SQLBuilderActionBarContributor contributor) {
		_actionBarContributor = contributor;
	}

	/**
	 * Fills the source viewer's context menu with the actions of the action bar contributor.
	 */
	@Override
	public void menuAboutToShow(IMenuManager menu) {
		SQLBuilderActionBarContributor contributor = getActionBarContributor();
		contributor.updateActions();
		for (IAction action : contributor.getActions())
			menu.add(action);
	}

	/**
	 * Creates the panes: the source viewer over the graph placeholder, and the design pane below.
	 */
	public void createClient(Composite parent) {
		_inCreateClient = true;
		_parentControl = parent;
		_sashMain = new CustomSashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		_sashSourceGraph = new CustomSashForm(_sashMain, SWT.VERTICAL | SWT.SMOOTH);
		createSourceViewer(_sashSourceGraph);
		createGraphViewer(_sashSourceGraph);
		createDesignViewer(_sashMain);
		_clientCreated = true;
		updateProperStatement(_sqlDomainModel.isProper());
		_inCreateClient = false;
	}

	protected void createSourceViewer(Composite parent) {
		_sourceViewer = new SQLSourceViewer(_sqlDomainModel, parent, true);
		_sourceViewer.setContentChangeListener(this);
		_sourceViewer.setSQLBuilder(this);
	}

	protected void createGraphViewer(Composite parent) {
		_graphControl = new GraphControl(parent);
		_graphControl.setSQLBuilder(this);
	}

	protected void createDesignViewer(Composite parent) {
		_designViewer = new DesignViewer(parent);
	}

	protected void changeGraphControlEnableState(boolean enabled) {
		if (_graphControl != null)
			_graphControl.setEnabled(enabled);
	}

	/** There is no outline. */
	public IContentOutlinePage getContentOutlinePage(Composite parent) {
		return null;
	}

	public SQLDomainModel getDomainModel() {
		return _sqlDomainModel;
	}

	public SQLSourceViewer getSourceViewer() {
		return _sourceViewer;
	}

	public DesignViewer getDesignViewer() {
		return _designViewer;
	}

	/**
	 * Shows in the design pane whether the statement parsed.
	 */
	public void updateProperStatement(boolean isValid) {
		if (_designViewer != null && !_designViewer.isDisposed()) {
			int type = _sqlDomainModel.getStatementType();
			_designViewer.setDescription(isValid ? TYPE_NAMES[type] + " statement" : "The SQL statement is not valid: " + _sqlDomainModel.getParseError());
		}
	}

	/**
	 * Tells the content change listeners and updates the actions.
	 */
	@Override
	public void notifyContentChange() {
		for (IContentChangeListener listener : contentChangeListeners)
			listener.notifyContentChange();
		if (_actionBarContributor != null)
			_actionBarContributor.updateActions();
	}

	public void addContentChangeListener(IContentChangeListener listener) {
		contentChangeListeners.add(listener);
	}

	public void addExecuteSQLListener(IExecuteSQLListener listener) {
		executeSQLListeners.add(listener);
	}

	/** Tells the execute listeners that the SQL was sent for execution. */
	public void notifySQLExecuted() {
		for (IExecuteSQLListener listener : executeSQLListeners)
			listener.executedSQL();
	}

	/**
	 * Parses the source text into the domain model when it changed and a parse is required.
	 */
	public void reparseIfRequired() {
		if (_sourceViewer != null && _sourceViewer.isTextChanged() && _sourceViewer.isParseRequired()) {
			_sqlDomainModel.parse(_sourceViewer.getText());
			_sourceViewer.setParseRequired(false);
			_sourceViewer.setTextChanged(false);
			updateProperStatement(_sqlDomainModel.isProper());
			if (_actionBarContributor != null)
				_actionBarContributor.updateActions();
		}
	}

	public boolean isDirty() {
		return _dirty || (_sourceViewer != null && _sourceViewer.isTextDirty());
	}

	public void setDirty(boolean dirty) {
		_dirty = dirty;
	}

	/**
	 * With true, {@link #setInput} does not connect: the input is loaded once the profile is
	 * connected.
	 */
	public void setLoadOnConnection(boolean loadOnConnection) {
		_loadOnConnection = loadOnConnection;
	}

	/**
	 * Takes the input's connection and options; loads it now unless it waits for a connection.
	 */
	public void setInput(ISQLBuilderEditorInput input) throws PartInitException, ParseException {
		_sqlBuilderEditorInput = input;
		_editorInputUsageOptions = input.getInputUsageOptions();
		_windowStateInfo = input.getWindowStateInfo();
		_sqlDomainModel.setConnectionInfo(input.getConnectionInfo());
		_sqlDomainModel.setOmitSchemaInfo(input.getOmitSchemaInfo());
		_sqlDomainModel.setStatementType(input.getStatementType());
		_sqlDomainModel.setDatabase(null);
		_inputLoaded = false;
		ISQLEditorConnectionInfo info = input.getConnectionInfo();
		if (info != null && (!_loadOnConnection || info.isConnected()))
			loadInput();
	}

	/**
	 * Connects, then parses the input's SQL (or the empty statement of its type) against the
	 * database. SQL that does not parse is kept as text.
	 *
	 * @throws PartInitException when the database cannot be reached
	 */
	protected void loadInput() throws PartInitException, ParseException {
		ISQLEditorConnectionInfo info = _sqlDomainModel.getConnectionInfo();
		Database database = info == null ? null : info.getDatabase();
		if (database == null)
			throw new PartInitException("The database of the connection profile could not be reached.");
		_sqlDomainModel.setDatabase(database);
		String sql = _sqlBuilderEditorInput.getSQLStatementInfo() == null ? null : _sqlBuilderEditorInput.getSQLStatementInfo().getSQLText();
		if (sql == null || sql.isBlank())
			sql = _sqlDomainModel.getDefaultSQL();
		_sqlDomainModel.parse(sql);
		if (_sourceViewer != null && !_sourceViewer.getControl().isDisposed()) {
			_sourceViewer.setText(sql);
			_sourceViewer.setParseRequired(false);
			_sourceViewer.setTextChanged(false);
		}
		_inputLoaded = true;
		updateProperStatement(_sqlDomainModel.isProper());
	}

	/**
	 * Connects and loads the input if that has not been done.
	 */
	public void connectIfNeeded(IWorkbenchPart part) {
		if (_sqlDomainModel.getDatabase() == null && _sqlBuilderEditorInput != null) {
			try {
				loadInput();
			} catch (PartInitException | ParseException e) {
				// stays unconnected
			}
		}
	}

	public ISQLEditorConnectionInfo getConnectionInfo() {
		return _sqlDomainModel.getConnectionInfo();
	}

	public ISQLBuilderEditorInputUsageOptions getEditorInputUsageOptions() {
		return _editorInputUsageOptions;
	}

	public IOmitSchemaInfo getOmitSchemaInfo() {
		return _sqlDomainModel.getOmitSchemaInfo();
	}

	/**
	 * The current layout: the pixel size of each pane and whether it is shown; the input's
	 * layout while there are no panes.
	 */
	public IWindowStateInfo getWindowStateInfo() {
		if (_sashSourceGraph == null || _sashSourceGraph.isDisposed())
			return _windowStateInfo;
		Point size = _sashMain.getSize();
		WindowStateInfo info = new WindowStateInfo(size.y, size.x);
		Control[] top = _sashSourceGraph.getPanes();
		Control[] main = _sashMain.getPanes();
		info.put(IWindowStateInfo.SOURCE_CONTROL, paneState(_sashSourceGraph, top, 0, !_sashSourceGraph.isNoHideUp()));
		info.put(IWindowStateInfo.GRAPHICAL_CONTROL, paneState(_sashSourceGraph, top, 1, !_sashSourceGraph.isNoHideDown()));
		info.put(IWindowStateInfo.DESIGN_CONTROL, paneState(_sashMain, main, 1, !_sashMain.isNoHideDown()));
		return info;
	}

	private static WindowStateInfo.ControlStateInfo paneState(CustomSashForm sash, Control[] panes, int index, boolean hideable) {
		Point size = panes[index].getSize();
		return new WindowStateInfo.ControlStateInfo(size.y, size.x, sash.isPaneVisible(index), hideable);
	}
}
