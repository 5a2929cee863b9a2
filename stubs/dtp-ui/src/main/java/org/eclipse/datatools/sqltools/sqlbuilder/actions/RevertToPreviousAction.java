/* Stand-in for DTP's SQL builder RevertToPreviousAction: puts back the previous valid statement. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

public class RevertToPreviousAction extends SQLBuilderAction {

	public RevertToPreviousAction() {
		super("Revert to &Previous");
		setToolTipText("Replaces the statement with the previous valid statement");
	}

	@Override
	public void run() {
		String previous = _sqlBuilder == null ? null : _sqlBuilder.getDomainModel().getPreviousSQL();
		if (previous != null && getSourceViewer() != null)
			setSQL(previous);
	}

	/** Enabled when there is a previous statement. */
	@Override
	public void update() {
		setEnabled(getSourceViewer() != null && _sqlBuilder.getDomainModel().getPreviousSQL() != null);
	}
}
