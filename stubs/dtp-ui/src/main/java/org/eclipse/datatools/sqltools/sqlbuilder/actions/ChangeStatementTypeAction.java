/* Stand-in for DTP's SQL builder ChangeStatementTypeAction: asks for a type and starts an empty statement of it. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.jface.dialogs.MessageDialog;

public class ChangeStatementTypeAction extends SQLBuilderAction {
	/** The dialog's buttons; the index of each type is its StatementHelper.STATEMENT_TYPE_* value. */
	private static final String[] BUTTONS = { "SELECT", "INSERT", "UPDATE", "DELETE", "Cancel" };

	public ChangeStatementTypeAction() {
		super("Change Statement &Type...");
		setToolTipText("Replaces the statement with an empty statement of another type");
	}

	@Override
	public void run() {
		if (getSourceViewer() == null)
			return;
		int type = new MessageDialog(getShell(), "Change Statement Type", null,
				"Select the new statement type. The current statement is replaced by an empty statement of that type.", MessageDialog.QUESTION, BUTTONS.length - 1, BUTTONS).open();
		if (type >= 0 && type < BUTTONS.length - 1) {
			SQLDomainModel model = _sqlBuilder.getDomainModel();
			model.setStatementType(type);
			setSQL(model.getDefaultSQL());
		}
	}
}
