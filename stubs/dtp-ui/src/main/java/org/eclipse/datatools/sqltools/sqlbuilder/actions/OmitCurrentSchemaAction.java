/* Stand-in for DTP's SQL builder OmitCurrentSchemaAction: switches omitting the current schema and rewrites the statement. */
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import org.eclipse.datatools.sqltools.sqlbuilder.model.IOmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;

public class OmitCurrentSchemaAction extends SQLBuilderAction {

	public OmitCurrentSchemaAction() {
		super("&Omit Current Schema");
		setToolTipText("Switches between omitting and writing the current schema in table names");
	}

	/**
	 * Switches the setting; a valid statement is rewritten with it.
	 */
	@Override
	public void run() {
		if (getSourceViewer() == null)
			return;
		SQLDomainModel model = _sqlBuilder.getDomainModel();
		IOmitSchemaInfo info = model.getOmitSchemaInfo();
		info.setOmitCurrentSchema(!info.isOmitCurrentSchema());
		model.parse(getSourceViewer().getText());
		if (model.isProper())
			setSQL(model.getFormattedSQL());
		update();
	}

	/** The text names what running does next. */
	@Override
	public void update() {
		super.update();
		if (_sqlBuilder != null)
			setText(_sqlBuilder.getDomainModel().getOmitSchemaInfo().isOmitCurrentSchema() ? "Qualify Names with Current &Schema" : "&Omit Current Schema");
	}
}
