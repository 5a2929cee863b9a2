/* Stand-in for DTP's SQL builder RevertToDefaultAction: replaces the statement by the empty one of its type. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

public class RevertToDefaultAction extends SQLBuilderAction {

	public RevertToDefaultAction() {
		super("Revert to &Default");
		setToolTipText("Replaces the statement with an empty statement of the same type");
	}

	@Override
	public void run() {
		if (getSourceViewer() != null)
			setSQL(_sqlBuilder.getDomainModel().getDefaultSQL());
	}
}
