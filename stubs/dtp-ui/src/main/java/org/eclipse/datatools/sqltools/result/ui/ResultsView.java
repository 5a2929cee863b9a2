/* Stand-in for DTP's SQL results view: lists the results DTP's result manager holds and shows the rows of the selected one. */
package org.eclipse.datatools.sqltools.result.ui;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.sqltools.result.IResultSetObject;
import org.eclipse.datatools.sqltools.result.IResultSetRow;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewPlugin;
import org.eclipse.datatools.sqltools.result.core.IResultManagerListener;
import org.eclipse.datatools.sqltools.result.internal.core.IResultManager;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.datatools.sqltools.result.model.ResultItem;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * The upper table lists the result instances (status, statement, profile, time); the lower table
 * shows the rows of the selected instance's first result set, or its messages when it has none. A new instance
 * is selected as it arrives.
 */
public class ResultsView extends ViewPart implements IResultManagerListener {
	public static final String ID = "org.eclipse.datatools.sqltools.result.resultView";

	private TableViewer instancesViewer;
	private Table rowsTable;
	private Display display;

	@Override
	public void createPartControl(Composite parent) {
		display = parent.getDisplay();
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		instancesViewer = new TableViewer(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		instancesViewer.getTable().setHeaderVisible(true);
		instancesViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Status", 80, r -> OperationCommand.getStatusString(r.getStatus()));
		addColumn("Operation", 360, r -> r.getOperationCommand().getDisplayString());
		addColumn("Connection profile", 140, r -> r.getOperationCommand().getProfileName());
		addColumn("Date", 160, r -> DateFormat.getDateTimeInstance().format(r.getExecuteDate()));
		instancesViewer.addSelectionChangedListener(e -> showResult((IResultInstance) ((IStructuredSelection) e.getSelection()).getFirstElement()));
		rowsTable = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		rowsTable.setHeaderVisible(true);
		rowsTable.setLinesVisible(true);
		getResultManager().addResultManagerListener(this);
		refresh();
	}

	private static IResultManager getResultManager() {
		return ResultsViewPlugin.getDefault().getResultManager();
	}

	private void addColumn(String title, int width, java.util.function.Function<IResultInstance, String> text) {
		TableViewerColumn column = new TableViewerColumn(instancesViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((IResultInstance) element);
			}
		});
	}

	/**
	 * Reloads the list of results, keeping the selection, and shows the selected one again.
	 */
	public void refresh() {
		if (instancesViewer.getControl().isDisposed())
			return;
		instancesViewer.setInput(getResultManager().getAllResults());
		showResult((IResultInstance) instancesViewer.getStructuredSelection().getFirstElement());
	}

	private void showResult(IResultInstance instance) {
		rowsTable.setRedraw(false);
		rowsTable.removeAll();
		for (TableColumn c : rowsTable.getColumns())
			c.dispose();
		// Only the first result set of an instance is shown in this stub, whereas DTP's view can
		// show each result set of an instance.
		IResultSetObject resultSet = null;
		for (int i = 0; instance != null && i < instance.getItemCount() && resultSet == null; i++) {
			if (instance.getItem(i).getResultType() == ResultItem.RESULT_SET)
				resultSet = (IResultSetObject) instance.getItem(i).getResultObject();
		}
		if (resultSet != null) {
			for (String name : resultSet.getColumnNames())
				newColumn(name);
			for (Iterator<?> it = resultSet.getDisplayRecords(); it.hasNext();) {
				Object[] data = ((IResultSetRow) it.next()).getData();
				String[] texts = new String[data.length];
				for (int c = 0; c < data.length; c++)
					texts[c] = String.valueOf(data[c]);
				new TableItem(rowsTable, SWT.NONE).setText(texts);
			}
		} else if (instance != null) {
			newColumn("Message");
			for (int i = 0; i < instance.getItemCount(); i++) {
				ResultItem item = instance.getItem(i);
				String text = String.valueOf(item.getResultObject());
				new TableItem(rowsTable, SWT.NONE).setText(item.getResultType() == ResultItem.UPDATE_COUNT ? text + " row(s) affected" : text);
			}
		}
		for (TableColumn c : rowsTable.getColumns())
			c.pack();
		rowsTable.setRedraw(true);
	}

	private void newColumn(String title) {
		new TableColumn(rowsTable, SWT.NONE).setText(title);
	}

	/** Result events come from any thread; the view refreshes on the UI thread. */
	private void refreshLater() {
		if (!display.isDisposed())
			display.asyncExec(this::refresh);
	}

	@Override
	public void setFocus() {
		instancesViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		getResultManager().removeResultManagerListener(this);
		super.dispose();
	}

	/** A new result is selected and shown, as it arrives. */
	@Override
	public void resultInstanceCreated(IResultInstance instance) {
		if (!display.isDisposed())
			display.asyncExec(() -> {
				refresh();
				if (!instancesViewer.getControl().isDisposed())
					instancesViewer.setSelection(new StructuredSelection(instance), true);
			});
	}

	@Override
	public void resultInstanceRemoved(IResultInstance instance) {
		refreshLater();
	}

	@Override
	public void resultInstancesRemoved(IResultInstance[] instances) {
		refreshLater();
	}

	@Override
	public void resultInstanceAppended(IResultInstance instance, ResultItem item, int index) {
		refreshLater();
	}

	@Override
	public void allResultInstancesRemoved() {
		refreshLater();
	}

	@Override
	public void resultInstanceStatusUpdated(IResultInstance instance) {
		refreshLater();
	}

	@Override
	public void resultInstanceReset(IResultInstance instance) {
		refreshLater();
	}

	/**
	 * Parameters are ignored in this stub, while DTP's results view shows the parameters of a
	 * routine call next to its results.
	 */
	@Override
	public void parametersShow(IResultInstance instance, List parameters) {
	}
}
