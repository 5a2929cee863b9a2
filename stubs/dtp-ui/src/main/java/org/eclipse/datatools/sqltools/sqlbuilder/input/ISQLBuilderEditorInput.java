/* Stand-in for DTP's SQL builder ISQLBuilderEditorInput: what the builder is opened on. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IOmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.ISQLStatementInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.ui.IEditorInput;

public interface ISQLBuilderEditorInput extends IEditorInput {
	ISQLEditorConnectionInfo getConnectionInfo();

	ISQLStatementInfo getSQLStatementInfo();

	/** A StatementHelper.STATEMENT_TYPE_* value, or -1 when the SQL decides. */
	int getStatementType();

	ISQLBuilderEditorInputUsageOptions getInputUsageOptions();

	IOmitSchemaInfo getOmitSchemaInfo();

	IWindowStateInfo getWindowStateInfo();
}
