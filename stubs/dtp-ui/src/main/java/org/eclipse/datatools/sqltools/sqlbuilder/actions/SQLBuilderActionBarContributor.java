/* Stand-in for DTP's SQLBuilderActionBarContributor: the builder's actions in the SQL menu, the tool bar and the context menu. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Holds the actions by id. The five builder actions live in the private fields below; a subclass
 * may put its own actions there (by reflection) and register them under the same ids.
 */
public class SQLBuilderActionBarContributor extends EditorActionBarContributor {
	public static final String SQL_MENU_ID = "datatools.sqlbuilder.SQLMenu.ID";

	private ExecuteAction fRunSQLAction = new ExecuteAction();
	private RevertToPreviousAction fRevertToPreviousAction = new RevertToPreviousAction();
	private RevertToDefaultAction fRevertToDefaultAction = new RevertToDefaultAction();
	private ChangeStatementTypeAction fChangeStatementTypeAction = new ChangeStatementTypeAction();
	private OmitCurrentSchemaAction fOmitCurrentSchemaAction = new OmitCurrentSchemaAction();
	private final LinkedHashMap<String, IAction> actions = new LinkedHashMap<>();

	public SQLBuilderActionBarContributor() {
		setAction("RunSQLAction", fRunSQLAction);
		setAction("RevertToPreviousAction", fRevertToPreviousAction);
		setAction("RevertToDefaultAction", fRevertToDefaultAction);
		setAction("ChangeStatementType", fChangeStatementTypeAction);
		setAction("OmitCurrentSchema", fOmitCurrentSchemaAction);
	}

	public void setAction(String id, IAction action) {
		actions.put(id, action);
	}

	public IAction getAction(String id) {
		return actions.get(id);
	}

	/** The actions in the order they were first set. */
	public Collection<IAction> getActions() {
		return actions.values();
	}

	/**
	 * Binds the five builder actions to the builder and updates every action.
	 */
	public void setActiveSQLBuilder(SQLBuilder builder) {
		fRunSQLAction.setSQLBuilder(builder);
		fRevertToPreviousAction.setSQLBuilder(builder);
		fRevertToDefaultAction.setSQLBuilder(builder);
		fChangeStatementTypeAction.setSQLBuilder(builder);
		fOmitCurrentSchemaAction.setSQLBuilder(builder);
		updateActions();
	}

	/** Updates the enablement of the five builder actions. */
	public void updateActions() {
		fRunSQLAction.update();
		fRevertToPreviousAction.update();
		fRevertToDefaultAction.update();
		fChangeStatementTypeAction.update();
		fOmitCurrentSchemaAction.update();
	}

	/**
	 * Adds the "SQL" menu with the builder actions, after the additions group when there is one.
	 */
	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager sqlMenu = new MenuManager("S&QL", SQL_MENU_ID);
		sqlMenu.add(fRunSQLAction);
		sqlMenu.add(new Separator());
		sqlMenu.add(fRevertToPreviousAction);
		sqlMenu.add(fRevertToDefaultAction);
		sqlMenu.add(fChangeStatementTypeAction);
		sqlMenu.add(fOmitCurrentSchemaAction);
		menuManager.remove(SQL_MENU_ID);
		if (menuManager.find(IWorkbenchActionConstants.MB_ADDITIONS) != null)
			menuManager.insertAfter(IWorkbenchActionConstants.MB_ADDITIONS, sqlMenu);
		else
			menuManager.add(sqlMenu);
	}

	/**
	 * Adds the run action, replacing one added by an earlier contributor.
	 */
	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.remove("RunSQLAction");
		toolBarManager.add(fRunSQLAction);
	}
}
