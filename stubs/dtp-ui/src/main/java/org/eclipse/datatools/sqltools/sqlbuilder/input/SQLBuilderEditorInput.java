/* Stand-in for DTP's SQL builder SQLBuilderEditorInput: a connection, a starting SQL text and builder options. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IOmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.ISQLStatementInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.IWindowStateInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.OmitSchemaInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLStatementInfo;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class SQLBuilderEditorInput implements ISQLBuilderEditorInput {
	private final ISQLEditorConnectionInfo connectionInfo;
	private final ISQLStatementInfo statementInfo;
	private IOmitSchemaInfo omitSchemaInfo;
	private ISQLBuilderEditorInputUsageOptions usageOptions = new SQLBuilderEditorInputUsageOptions();
	private IWindowStateInfo windowStateInfo;
	private int statementType = -1;

	/**
	 * An empty statement of the given type on the profile.
	 */
	public SQLBuilderEditorInput(IConnectionProfile profile, int statementType) {
		this(new SQLEditorConnectionInfo(profile.getName()), new SQLStatementInfo(""), new OmitSchemaInfo());
		this.statementType = statementType;
	}

	public SQLBuilderEditorInput(ISQLEditorConnectionInfo connectionInfo, ISQLStatementInfo statementInfo, IOmitSchemaInfo omitSchemaInfo) {
		this.connectionInfo = connectionInfo;
		this.statementInfo = statementInfo;
		this.omitSchemaInfo = omitSchemaInfo;
	}

	@Override
	public ISQLEditorConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	@Override
	public ISQLStatementInfo getSQLStatementInfo() {
		return statementInfo;
	}

	@Override
	public int getStatementType() {
		return statementType;
	}

	public void setStatementType(int statementType) {
		this.statementType = statementType;
	}

	@Override
	public ISQLBuilderEditorInputUsageOptions getInputUsageOptions() {
		return usageOptions;
	}

	public void setInputUsageOptions(ISQLBuilderEditorInputUsageOptions usageOptions) {
		this.usageOptions = usageOptions;
	}

	@Override
	public IOmitSchemaInfo getOmitSchemaInfo() {
		return omitSchemaInfo;
	}

	public void setOmitSchemaInfo(IOmitSchemaInfo omitSchemaInfo) {
		this.omitSchemaInfo = omitSchemaInfo;
	}

	@Override
	public IWindowStateInfo getWindowStateInfo() {
		return windowStateInfo;
	}

	public void setWindowStateInfo(IWindowStateInfo windowStateInfo) {
		this.windowStateInfo = windowStateInfo;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return connectionInfo == null ? "SQL Builder" : connectionInfo.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
