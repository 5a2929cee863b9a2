/*
 * A lazily created singleton that registers with the DTP results-view manager and forwards result
 * events to each registered DatabaseEditor. Creation, appends and status updates go to
 * onResultItemChanged with the instance's OperationCommand. Removals and resets go to
 * onResultClosed. Editors add and remove themselves through the package-private methods.
 */
package com.zaltenex.db.editor;

import java.util.HashSet;
import java.util.List;

import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewPlugin;
import org.eclipse.datatools.sqltools.result.core.IResultManagerListener;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.datatools.sqltools.result.model.ResultItem;

public class ResultListener implements IResultManagerListener
{
	private static ResultListener instance;
	/**
	 * A set, so an editor added twice still receives each event once.
	 */
	private final HashSet<DatabaseEditor> editors = new HashSet<DatabaseEditor>();
	
	public synchronized static ResultListener getInstance()
	{
		// The synchronized check ensures only one instance is built and registered with the result
		// manager.
		if (instance == null)
			instance = new ResultListener();
		return instance;
	}
	
	private ResultListener()
	{
		// Will never be removed
		ResultsViewPlugin.getDefault().getResultManager().addResultManagerListener(this);
	}
	
	void addEditor(DatabaseEditor editor)
	{
		editors.add(editor);
	}
	
	void removeEditor(DatabaseEditor editor)
	{
		editors.remove(editor);
	}
	
	/**
	 * Parameter display events are not forwarded to editors.
	 */
	public void parametersShow(IResultInstance item, List parameterList)
	{
	}
	
	public void resultInstanceCreated(IResultInstance resultInstance)
	{
		OperationCommand command = resultInstance.getOperationCommand();
		for (DatabaseEditor editor : editors)
		{
			// A null item signals a change to the whole instance rather than to one appended item.
			editor.onResultItemChanged(resultInstance, command, null);
		}
	}

	public void resultInstanceRemoved(IResultInstance resultInstance)
	{
		OperationCommand command = resultInstance.getOperationCommand();
		for (DatabaseEditor editor : editors)
		{
			editor.onResultClosed(command);
		}
	}

	public void resultInstancesRemoved(final IResultInstance[] resultInstances)
	{
		// Each instance is handled as a single removal, so every editor gets one onResultClosed
		// call per removed instance.
		for (IResultInstance resultInstance : resultInstances)
			resultInstanceRemoved(resultInstance);
	}

	public void resultInstanceAppended(IResultInstance resultInstance, ResultItem appendedResultItem, int newResultIndex)
	{
		OperationCommand command = resultInstance.getOperationCommand();
		for (DatabaseEditor editor : editors)
		{
			editor.onResultItemChanged(resultInstance, command, appendedResultItem);
		}
	}

	public void allResultInstancesRemoved()
	{
		for (DatabaseEditor editor : editors)
		{
			// A null command tells editors that all results were closed at once.
			editor.onResultClosed(null);
		}
	}

	public void resultInstanceStatusUpdated(IResultInstance resultInstance)
	{
		OperationCommand command = resultInstance.getOperationCommand();
		for (DatabaseEditor editor : editors)
		{
			editor.onResultItemChanged(resultInstance, command, null);
		}
	}

	public void resultInstanceReset(IResultInstance resultInstance)
	{
		OperationCommand command = resultInstance.getOperationCommand();
		for (DatabaseEditor editor : editors)
		{
			// A reset is passed to editors the same way as a removal.
			editor.onResultClosed(command);
		}
	}
}
