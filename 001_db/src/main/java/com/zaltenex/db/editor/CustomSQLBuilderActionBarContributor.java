/*
 * Replaces the SQL builder's standard toolbar actions with subclasses and adds a connect action.
 * Each of the four editing actions is enabled only when a source viewer exists, and it refreshes
 * the active builder's source viewer before the base run. Reflection writes the replacements into
 * the superclass's private fields so the base class works with them. setActiveSQLBuilder points
 * every action at one builder; setActiveEditor does this for a DatabaseEditor and registers the
 * contributor with that editor.
 */
package com.zaltenex.db.editor;

import com.galvedor.ILog;

import java.lang.reflect.Field;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.ChangeStatementTypeAction;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.OmitCurrentSchemaAction;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.RevertToDefaultAction;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.RevertToPreviousAction;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

@SuppressWarnings("restriction")
public class CustomSQLBuilderActionBarContributor extends SQLBuilderActionBarContributor {

	private final CustomExecuteAction runSqlAction;

	private final ConnectAction connectAction;

	private final RevertToPreviousAction revertToPreviousAction;

	private final RevertToDefaultAction revertToDefaultAction;

	private final ChangeStatementTypeAction changeStatementTypeAction;

	private final OmitCurrentSchemaAction omitCurrentSchemaAction;

	private final CustomSQLBuilder sqlBuilder;
	/**
	 * The builder whose source viewer refreshSourceViewer refreshes; it is set only through
	 * setActiveSQLBuilder.
	 */
	private SQLBuilder activeSqlBuilder;

	CustomSQLBuilderActionBarContributor(CustomSQLBuilder sqlBuilder) {
		this.sqlBuilder = sqlBuilder;

		Shell shell = sqlBuilder.getDatabaseEditor().getShell();

		runSqlAction = new CustomExecuteAction();
		runSqlAction.setId("RunSQLAction");
		// Actions are registered by id; CustomSQLBuilder looks up the connect action by the id
		// used below.
		setAction("RunSQLAction", runSqlAction);

		revertToPreviousAction = new RevertToPreviousAction() {

			@Override
			public boolean isEnabled() {
				if ((getSourceViewer() != null) && (super.isEnabled())) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void run() {
				// The base action runs only after a successful refresh; with no CustomSQLBuilder
				// active, or no source viewer, the click does nothing.
				if (refreshSourceViewer()) {
					super.run();
				}
			}
		};

		revertToPreviousAction.setId("RevertToPreviousAction");
		revertToPreviousAction.setShell(shell);
		setAction("RevertToPreviousAction", revertToPreviousAction);

		revertToDefaultAction = new RevertToDefaultAction() {

			@Override
			public boolean isEnabled() {
				if ((getSourceViewer() != null) && (super.isEnabled())) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void run() {
				if (refreshSourceViewer()) {
					super.run();
				}
			}
		};
		revertToDefaultAction.setId("RevertToDefaultAction");
		setAction("RevertToDefaultAction", revertToDefaultAction);

		changeStatementTypeAction = new ChangeStatementTypeAction() {

			@Override
			public boolean isEnabled() {
				if ((getSourceViewer() != null) && (super.isEnabled())) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void run() {
				if (refreshSourceViewer()) {
					super.run();
				}
			}
		};
		changeStatementTypeAction.setId("ChangeStatementType");
		changeStatementTypeAction.setShell(shell);
		setAction("ChangeStatementType", changeStatementTypeAction);

		omitCurrentSchemaAction = new OmitCurrentSchemaAction() {

			@Override
			public boolean isEnabled() {
				if ((getSourceViewer() != null) && (super.isEnabled())) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void run() {
				if (refreshSourceViewer()) {
					super.run();
				}
			}
		};
		omitCurrentSchemaAction.setId("OmitCurrentSchema");
		omitCurrentSchemaAction.setShell(shell);
		setAction("OmitCurrentSchema", omitCurrentSchemaAction);

		// The superclass keeps its own private references to these actions
		setPrivateField("fRunSQLAction", runSqlAction);
		setPrivateField("fRevertToPreviousAction", revertToPreviousAction);
		setPrivateField("fRevertToDefaultAction", revertToDefaultAction);
		setPrivateField("fChangeStatementTypeAction", changeStatementTypeAction);
		setPrivateField("fOmitCurrentSchemaAction", omitCurrentSchemaAction);

		// The connect action is registered only by id and is not written into any superclass
		// field.
		connectAction = new ConnectAction();
		setAction("com.zaltenex.db.ConnectAction", connectAction);
	}

	/**
	 * Looks the field up only on the direct superclass; a failure is logged and the constructor
	 * goes on, leaving the superclass's own action in that field.
	 */
	private void setPrivateField(String fieldName, Object value) {
		try {
			Field field = getClass().getSuperclass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(this, value);
		} catch (Exception e) {
			ILog.SEVERE(getClass(), "Failed assigning private field " + fieldName, e);
		}
	}

	/**
	 * Returns true only when the active builder is a CustomSQLBuilder with a source viewer, after
	 * refreshing that viewer.
	 */
	private boolean refreshSourceViewer() {
		if (activeSqlBuilder instanceof CustomSQLBuilder) {
			CustomSQLSourceViewer sourceViewer = ((CustomSQLBuilder) activeSqlBuilder).getSourceViewer();
			if (sourceViewer != null) {
				sourceViewer.doRefresh(true);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// Only DatabaseEditor parts are linked; for any other editor the active builder and the
		// actions stay unchanged.
		if (targetEditor instanceof DatabaseEditor) {
			DatabaseEditor editor = (DatabaseEditor) targetEditor;
			editor.setActionBarContributor(this);

			setActiveSQLBuilder(editor.getSQLBuilder());
			IActionBars bars = getActionBars();
			if (bars != null) {
				bars.updateActionBars();
			}
		}
	}

	@Override
	public void setActiveSQLBuilder(SQLBuilder newSqlBuilder) {
		// The builder is stored for refreshSourceViewer, passed to all six actions, and then
		// passed to the superclass.
		activeSqlBuilder = newSqlBuilder;
		runSqlAction.setSQLBuilder(newSqlBuilder);
		connectAction.setBuilder(newSqlBuilder);
		revertToPreviousAction.setSQLBuilder(newSqlBuilder);
		revertToDefaultAction.setSQLBuilder(newSqlBuilder);
		changeStatementTypeAction.setSQLBuilder(newSqlBuilder);
		omitCurrentSchemaAction.setSQLBuilder(newSqlBuilder);
		super.setActiveSQLBuilder(newSqlBuilder);
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		// Any menu already present under this id is removed before the superclass adds its
		// entries.
		menuManager.remove("datatools.sqlbuilder.SQLMenu.ID");
		super.contributeToMenu(menuManager);
	}
}
