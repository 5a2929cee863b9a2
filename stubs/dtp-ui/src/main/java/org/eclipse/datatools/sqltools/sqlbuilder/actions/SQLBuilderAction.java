/* Stand-in for DTP's SQL builder SQLBuilderAction: an action on the statement of one SQL builder. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.views.source.SQLSourceViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class SQLBuilderAction extends Action {
	protected SQLBuilder _sqlBuilder;
	private Shell _shell;

	protected SQLBuilderAction(String text) {
		super(text);
	}

	public void setSQLBuilder(SQLBuilder sqlBuilder) {
		_sqlBuilder = sqlBuilder;
	}

	public void setShell(Shell shell) {
		_shell = shell;
	}

	/** The shell given, else the active one. */
	public Shell getShell() {
		return _shell != null && !_shell.isDisposed() ? _shell : Display.getDefault().getActiveShell();
	}

	/** The builder's source viewer, or null before its panes exist. */
	protected SQLSourceViewer getSourceViewer() {
		return _sqlBuilder == null ? null : _sqlBuilder.getSourceViewer();
	}

	/**
	 * Replaces the builder's SQL text (an edit, so it makes the builder dirty) and parses it.
	 */
	protected void setSQL(String sql) {
		SQLSourceViewer viewer = getSourceViewer();
		viewer.setText(sql);
		viewer.setTextChanged(true);
		viewer.setParseRequired(true);
		_sqlBuilder.reparseIfRequired();
	}

	/** Enabled while the builder shows its source viewer. */
	public void update() {
		setEnabled(getSourceViewer() != null);
	}
}
