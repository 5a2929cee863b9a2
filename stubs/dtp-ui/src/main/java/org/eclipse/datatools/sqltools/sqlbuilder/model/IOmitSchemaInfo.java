/* Stand-in for DTP's SQL builder IOmitSchemaInfo: whether generated SQL leaves out the current schema. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public interface IOmitSchemaInfo {
	boolean isOmitCurrentSchema();

	void setOmitCurrentSchema(boolean omit);

	boolean isUseUserIdAsCurrentSchema();

	String getCurrentSchema();

	/** The persisted form, read back by OmitSchemaInfo.decode. */
	String encode();
}
