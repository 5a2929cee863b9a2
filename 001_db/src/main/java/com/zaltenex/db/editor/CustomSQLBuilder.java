/*
 * Extends the datatools SQL builder so a database editor can open before its connection exists.
 * createClient either builds the real views at once or shows a placeholder that explains the
 * failure and offers a retry link. connectWhenVisible loads the input once the part is visible and
 * the connection yields a Database, then calls setupViews. setupViews swaps the placeholder for
 * source, graph and design panes, wires them into the editor's multi-selection provider, sets the
 * sash weights and loads the statement kept in pendingStatement. setDirty stores false until the
 * editor turns dirty tracking on, which happens only after that statement has been loaded.
 */
package com.zaltenex.db.editor;

import com.zaltenex.ApplicationUI;
import com.zaltenex.editor.MultiSelectionProvider;
import com.zaltenex.swt.OutlinedComposite;
import com.galvedor.ILog;

import java.util.Objects;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.ParseException;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IControlStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.util.ViewUtility;
import org.eclipse.datatools.sqltools.sqlbuilder.views.CustomSashForm;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CustomSQLBuilder extends SQLBuilder {

	private final DatabaseEditor editor;
	/**
	 * Read in createClient and applied by setupViews once the source viewer exists; it is cleared
	 * when applied, so it is loaded at most once.
	 */
	private String pendingStatement;
	/**
	 * Listener on the domain model's adapter factory; null means none is registered, and it is
	 * reset to null when the source/graph sash is disposed so a later setupViews can register
	 * again.
	 */
	private INotifyChangedListener changeListener;

	CustomSQLBuilder(DatabaseEditor editor) {
		super(editor);
		this.editor = editor;
	}

	@Override
	public CustomSQLBuilderActionBarContributor getActionBarContributor() {
		// The superclass field is filled on first request, and the new contributor is pointed at
		// this builder straight away.
		if (_actionBarContributor == null) {
			_actionBarContributor = new CustomSQLBuilderActionBarContributor(this);
			_actionBarContributor.setActiveSQLBuilder(this);
		}
		return (CustomSQLBuilderActionBarContributor) _actionBarContributor;
	}

	@Override
	public void menuAboutToShow(IMenuManager menu) {
		super.menuAboutToShow(menu);
		if (getActionBarContributor() != null) {
			// This id matches the one under which CustomSQLBuilderActionBarContributor registers
			// its ConnectAction.
			IAction connectAction = _actionBarContributor.getAction("com.zaltenex.db.ConnectAction");
			if (connectAction instanceof ConnectAction) {
				((ConnectAction) connectAction).isConnectionAlive();
			}
		}
	}

	public DatabaseEditor getDatabaseEditor() {
		return editor;
	}

	@Override
	public void createClient(Composite parent) {
		// Statement to load into the source viewer once the views have been created
		pendingStatement = editor.getDatabaseProps().getSQLStatement();

		// The superclass flag brackets the whole construction of the client area and is reset at
		// the end of this method.
		_inCreateClient = true;
		_parentControl = parent;

		_sashMain = new CustomSashForm(parent, SWT.VERTICAL | SWT.SMOOTH, 1);

		// Defaults are 600 wide by 400 high; a saved dimension replaces its default only when it
		// is positive, so a saved width of 0 keeps 600.
		int height = 400;
		int width = 600;
		if (_sqlBuilderEditorInput != null) {
			IWindowStateInfo winInfo = _sqlBuilderEditorInput.getWindowStateInfo();
			if (winInfo != null) {
				height = winInfo.getHeight() <= 0 ? height : winInfo.getHeight();
				width = winInfo.getWidth() <= 0 ? width : winInfo.getWidth();
			}
		}
		_sashMain.setSize(width, height);

		// Without loaded input a placeholder composite is put in the main sash; setupViews later
		// disposes it along with any other children of the sash.
		if (_inputLoaded) {
			setupViews();
		} else {
			GridLayout gridLayout = new GridLayout();
			int spacing = ApplicationUI.getInstance().s10();
			gridLayout.verticalSpacing = spacing;
			gridLayout.marginTop = spacing;
			gridLayout.marginWidth = spacing;
			Composite clientComposite = new Composite(_sashMain, SWT.NONE);
			clientComposite.setLayout(gridLayout);

			Label label = new Label(clientComposite, SWT.NONE);
			ISQLEditorConnectionInfo conInfo;
			String conDescr = "";
			// Any failure while reading the connection info is swallowed, leaving conDescr empty
			// so the message appears without the settings block.
			try {
				conInfo = getConnectionInfo();
				if (conInfo != null) {
					// Underscores become spaces, each comma ends a line and every line is indented
					// three spaces; for "a_b,c" the steps give "a b,\nc", then "a b,\n\nc", then
					// back to "a b,\nc", and finally "a b,\n   c".
					conDescr = "\n\nDatabase connection settings:" + "\n   "
							+ conInfo.getName().replace('_', ' ').replace(",", ",\n").replace(",", ",\n").replace("\n ", "\n").replace("\n\n", "\n")
									.replace("\n", "\n   ");
				}
			} catch (Exception e) {
				/* Ignore */
			}
			// SWT labels treat '&' as a mnemonic marker, so '&' is doubled to show it literally;
			// the text differs depending on whether the editor has a connection profile at all.
			label.setText(
					(editor.connectionProfile == null ?
					"The database connection profile '" + Objects.toString(editor.getDatabaseProps().getConnectionProfileName(), "").replace("&", "&&") + "' is not found."
							: "The database connection could not be established.\n" + "Please verify the connection profile" + " or if the database connection is in use by another program ." + conDescr.replace("&", "&&")));

			Link link = new Link(clientComposite, SWT.NONE);
			link.setText("Click <a href=\"c\">here to attempt connection</a> again.");

			// The retry runs under a busy cursor; its callback disposes the placeholder after
			// loadInput and before setupViews, inside connectWhenVisible.
			link.addListener(SWT.Selection, e -> {

				BusyIndicator.showWhile(link.getDisplay(), () -> connectAndRun(() -> {
					clientComposite.dispose();
				}

				)
				);
			}

			);
		}
		_inCreateClient = false;
	}

	/**
	 * Creates the real panes only once: the null check on _sashSourceGraph turns repeat calls from
	 * createClient and connectWhenVisible into no-ops.
	 */
	void setupViews() {
		if (_sashSourceGraph != null)
			return; // Views already created.
		for (Control ch : _sashMain.getChildren()) {
			ch.dispose(); // the placeholder content is replaced by the real views
		}

		// The main sash holds this source/graph sash above the design viewer; the default weights
		// 200:100 give the upper pair about two thirds of the height.
		_sashSourceGraph = new CustomSashForm(_sashMain, SWT.VERTICAL | SWT.SMOOTH);
		_sashSourceGraph.setLayoutData(ViewUtility.createFill());

		MultiSelectionProvider multiSelectionProvider = editor.getMultiSelectionProvider();

		OutlinedComposite source = new OutlinedComposite(_sashSourceGraph);
		createSourceViewer(source);
		source.setFirstChildAsCenterArea();
		source.addLine(SWT.BOTTOM, 0, -1);
		CustomSQLSourceViewer srcViewer = (CustomSQLSourceViewer) _sourceViewer;
		// Registering the source viewer's control lets its selection reach the editor through the
		// multi-selection provider.
		multiSelectionProvider.addControl(srcViewer.getControl(), srcViewer.getSourceViewer());

		OutlinedComposite graph = new OutlinedComposite(_sashSourceGraph);

		createGraphViewer(graph);
		graph.addLine(SWT.TOP, 0, -1);
		graph.addLine(SWT.BOTTOM, 0, -1);
		multiSelectionProvider.addComposite(graph, null);

		OutlinedComposite outline = new OutlinedComposite(_sashMain);

		createDesignViewer(outline);
		outline.addLine(SWT.TOP, 0, -1);
		multiSelectionProvider.addComposite(outline, null);

		_clientCreated = true;

		// _sashGraphOutline may still be null here, and the weight code below checks it before
		// use.
		getContentOutlinePage(_sashGraphOutline);

		// Saved window state is used only when usage options exist, allow it, and a window state
		// is present; otherwise the fixed default weights apply.
		if (usesWindowState()) {
			restoreLayout();
		} else {
			_sashMain.setWeights(new int[] { 200, 100 });
			_sashSourceGraph.setWeights(new int[] { 100, 100 });
			if (_sashGraphOutline != null)
				_sashGraphOutline.setWeights(new int[] { 200, 100 });
		}

		if (changeListener == null) {
			// Model notifications are re-posted with asyncExec, so notifyContentChange runs later
			// on the UI thread rather than inside the notification.
			changeListener = new INotifyChangedListener() {
				@Override
				public void notifyChanged(Notification notification) {
					Display.getDefault().asyncExec(() -> notifyContentChange());
				}
			};

			IChangeNotifier adapterFactory = (IChangeNotifier) getDomainModel().getAdapterFactory();
			adapterFactory.addListener(changeListener);

			// Removing the listener when the source/graph sash is disposed keeps it from outliving
			// the views, and nulling the field allows registration again.
			_sashSourceGraph.addListener(SWT.Dispose, e -> {
				if (changeListener != null) {
					adapterFactory.removeListener(changeListener);
					changeListener = null;
				}

			});

		}
		// Shows whether the current domain model holds a proper statement before the graph is
		// refreshed.
		updateProperStatement(_sqlDomainModel.isProper());
		_graphControl.refresh();

		_graphControl.setSQLBuilder(this);

		// The field is cleared before loading so the statement is applied once. Dirty tracking is
		// enabled only after setSQLInput, so while the text loads setDirty still stores false.
		if (pendingStatement != null) {
			String statement = pendingStatement;
			pendingStatement = null;
			srcViewer.setSQLInput(statement, false);
			editor.enableDirtyTracking();
		}
	}

	/**
	 * True only when usage options and window state both exist and the options request window
	 * state.
	 */
	private boolean usesWindowState() {
		if ((_editorInputUsageOptions == null) || (_windowStateInfo == null) || (!_editorInputUsageOptions.useWindowState())) {
			return false;
		}
		return true;
	}

	/**
	 * Reads saved control states from slots 1 to 4 (source viewer, outline, process viewer,
	 * monitor pane) into sash weights, with -1 marking a missing value. For example, source height
	 * 300, outline height 150 and monitor height 100 give main weights {450, 100} and source/graph
	 * weights {300, 150}. A missing value, or an exception from setWeights, falls back to 200:100
	 * or 100:100.
	 */
	private void restoreLayout() {
		int mainSourceViewerArea = -1;
		int mainOutlineWidth = -1;
		int mainOutlineHeight = -1;
		int mainProcessViewerWidth = -1;
		int monitorViewPaneWeight = -1;
		IWindowStateInfo windowStateInfo = _sqlBuilderEditorInput.getWindowStateInfo();
		if (windowStateInfo == null) {
			return;
		}

		IControlStateInfo csiMainSourceViewer = windowStateInfo.get(1);
		if (csiMainSourceViewer != null) {
			mainSourceViewerArea = csiMainSourceViewer.getHeight();
		}
		IControlStateInfo csiMainOutline = windowStateInfo.get(2);
		if (csiMainOutline != null) {
			mainOutlineWidth = csiMainOutline.getWidth();
			mainOutlineHeight = csiMainOutline.getHeight();
		}
		IControlStateInfo csiMainProcessViewerArea = windowStateInfo.get(3);
		if (csiMainProcessViewerArea != null) {
			mainProcessViewerWidth = csiMainProcessViewerArea.getWidth();
		}
		IControlStateInfo csiMonitorViewPane = windowStateInfo.get(4);
		if (csiMonitorViewPane != null) {
			monitorViewPaneWeight = csiMonitorViewPane.getHeight();
		}

		try {
			if ((mainSourceViewerArea != -1) && (mainOutlineHeight != -1) && (monitorViewPaneWeight != -1)) {
				_sashMain.setWeights(new int[] { mainSourceViewerArea + mainOutlineHeight, monitorViewPaneWeight });
			} else {
				_sashMain.setWeights(new int[] { 200, 100 });
			}
		} catch (Exception e) {
			_sashMain.setWeights(new int[] { 200, 100 });
		}

		try {
			if ((mainSourceViewerArea != -1) && (mainOutlineHeight != -1)) {
				_sashSourceGraph.setWeights(new int[] { mainSourceViewerArea, mainOutlineHeight });
			} else {
				_sashSourceGraph.setWeights(new int[] { 100, 100 });
			}
		} catch (Exception e) {
			_sashSourceGraph.setWeights(new int[] { 100, 100 });
		}

		if (_sashGraphOutline != null) {
			try {
				if ((mainOutlineWidth != -1) && (mainProcessViewerWidth != -1)) {
					_sashGraphOutline.setWeights(new int[] { mainOutlineWidth, mainProcessViewerWidth });
				} else {
					_sashGraphOutline.setWeights(new int[] { 200, 100 });
				}
			} catch (Exception e) {
				_sashGraphOutline.setWeights(new int[] { 200, 100 });
			}
		}

		// Hidden states are applied after the weights; a hidden source viewer takes precedence
		// over a hidden outline.
		if (csiMonitorViewPane != null) {
			if (!csiMonitorViewPane.isVisible()) {
				collapseDown(_sashMain);
			}
		}
		if ((csiMainSourceViewer != null) && (!csiMainSourceViewer.isVisible())) {
			collapseUp(_sashSourceGraph);
		} else if ((csiMainOutline != null) && (!csiMainOutline.isVisible())) {
			if (_sashGraphOutline == null) {
				collapseDown(_sashSourceGraph);
			} else {
				if ((csiMainProcessViewerArea != null) && (!csiMainProcessViewerArea.isVisible())) {
					collapseDown(_sashSourceGraph);
				}
			}
		}
		// This is skipped when both the outline and the process viewer are saved as hidden.
		if ((_sashGraphOutline != null) && ((csiMainOutline == null) || (csiMainOutline.isVisible()) || (csiMainProcessViewerArea == null) || (csiMainProcessViewerArea.isVisible()))) {
			if ((csiMainOutline != null) && (!csiMainOutline.isVisible())) {
				collapseOutlineUp(_sashGraphOutline);
			} else if ((csiMainProcessViewerArea != null) && (!csiMainProcessViewerArea.isVisible())) {
				collapseOutlineDown(_sashGraphOutline);
			}
		}
		// The no-hide flags are set after collapsing, so they cannot undo the collapsed state
		// restored above.
		if (csiMonitorViewPane != null) {
			if (!csiMonitorViewPane.isHideable()) {
				_sashMain.setNoHideDown(true);
			}
		}
		if (csiMainSourceViewer != null) {
			if (!csiMainSourceViewer.isHideable()) {
				_sashSourceGraph.setNoHideUp(true);
			}
		}
		if (csiMainOutline != null) {
			if (!csiMainOutline.isHideable()) {
				_sashSourceGraph.setNoHideDown(true);
			}
		}
		if (_sashGraphOutline != null) {
			if ((csiMainProcessViewerArea != null) && (!csiMainProcessViewerArea.isHideable())) {
				_sashGraphOutline.setNoHideRight(true);
			}
		}
	}

	/**
	 * Clears the no-hide flag during hideUp so the flag cannot block the collapse, then puts back
	 * its earlier value; collapseDown does the same for the lower side.
	 */
	private void collapseUp(CustomSashForm sash) {
		boolean noHideUp = sash.isNoHideUp();
		sash.setNoHideUp(false);
		sash.hideUp();
		sash.setNoHideUp(noHideUp);
	}

	private void collapseOutlineUp(CustomSashForm sash) {
		collapseUp(sash);
	}

	private void collapseDown(CustomSashForm sash) {
		boolean noHideDown = sash.isNoHideDown();
		sash.setNoHideDown(false);
		sash.hideDown();
		sash.setNoHideDown(noHideDown);
	}

	private void collapseOutlineDown(CustomSashForm sash) {
		collapseDown(sash);
	}

	@Override
	protected void createSourceViewer(Composite parent) {
		// Sets the source viewer with this builder as its content-change listener, initializes its
		// database context and gives it the domain model's content provider.
		_sourceViewer = new CustomSQLSourceViewer(editor, _sqlDomainModel, parent);
		_sourceViewer.setContentChangeListener(this);
		_sourceViewer.initDBContext();
		_sourceViewer.setContentProvider(_sqlDomainModel.createContentProvider());
		_sourceViewer.setSQLBuilder(this);
	}

	public String getTextInput() {
		return _sourceViewer.getText();
	}

	protected void changeGraphControlEnableState(boolean flag) {
		_graphControl.setEnabled(flag);
	}

	@Override
	public CustomSQLSourceViewer getSourceViewer() {
		return (CustomSQLSourceViewer) _sourceViewer;
	}

	/**
	 * Used by the retry link: the callback is non-null, so retryLater starts false and a failed
	 * attempt does not schedule another.
	 */
	private void connectAndRun(Runnable finished) {
		connectWhenVisible(editor, finished);
	}

	/**
	 * Passing no callback makes connectWhenVisible reschedule itself every second while the part
	 * is hidden or there is no active window or page.
	 */
	public void connectIfNeeded(IWorkbenchPart part) {
		connectWhenVisible(part, null);
	}

	/**
	 * A null Database means no connection has been made. Once the part is visible there is exactly
	 * one attempt: loadInput, then the callback, then setupViews, then the profile load and editor
	 * state updates. When a Database already exists, only dirty tracking is enabled.
	 */
	private void connectWhenVisible(IWorkbenchPart part, Runnable finished) {
		Database database = _sqlDomainModel.getDatabase();
		if (database == null) {
			boolean retryLater = finished == null;
			IWorkbench bench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					if (page.isPartVisible(part)) {
						retryLater = false; // stop retrying

						ISQLEditorConnectionInfo info = _sqlDomainModel.getConnectionInfo();
						if (info != null) {
							database = info.getDatabase();
							if (database != null) {
								try {
									loadInput();
									if (finished != null) {
										finished.run();
									}

									setupViews();

									editor.loadConnectionProfile();

									editor.updateStatusLine();
									editor.updateStates();
									editor.enableDirtyTracking();
								} catch (PartInitException e) {
									// Failures are logged and the client area stays as it was; no
									// retry is scheduled because the part was visible.
									ILog.SEVERE(getClass(), "Failed loading the database inte and creating the part", e);
								} catch (ParseException e) {
									ILog.SEVERE(getClass(), "Failed parsing the SQL statement of the database input", e);
								}
							}
						}
					}
				}
			}
			if ((database == null) && retryLater) {
				// The timer runs on the workbench display, so the retry happens on the UI thread
				// after 1000 ms.
				bench.getDisplay().timerExec(1000, () -> connectIfNeeded(part));
			}
		} else {
			editor.enableDirtyTracking();
		}
	}

	boolean isInputLoaded() {
		return _inputLoaded;
	}

	@Override
	public boolean isDirty() {
		// When the editor reports its additional data as clean, the builder counts as not dirty,
		// whatever the superclass state is.
		if (editor.additionalDataClean) {
			return false;
		} else {
			return super.isDirty();
		}
	}

	@Override
	public void setDirty(boolean flag) {
		// Until the editor has turned dirty tracking on, every flag passed in is stored as false.
		if (!editor.isDirtyTracking()) {
			flag = false;
		}

		super.setDirty(flag);
	}
}
