/* Stand-in for DTP's SQL builder OmitSchemaInfo: the omit-current-schema settings and their text form. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public class OmitSchemaInfo implements IOmitSchemaInfo {
	private boolean omitCurrentSchema = true;
	private boolean useUserIdAsCurrentSchema = true;
	private String currentSchema = "";

	public OmitSchemaInfo() {
	}

	public OmitSchemaInfo(boolean omitCurrentSchema, boolean useUserIdAsCurrentSchema, String currentSchema) {
		this.omitCurrentSchema = omitCurrentSchema;
		this.useUserIdAsCurrentSchema = useUserIdAsCurrentSchema;
		this.currentSchema = currentSchema == null ? "" : currentSchema;
	}

	/**
	 * Reads the form written by {@link #encode()}: "omit;useUserId;schema".
	 */
	public static OmitSchemaInfo decode(String encoded) {
		String[] parts = encoded.split(";", 3);
		return new OmitSchemaInfo(Boolean.parseBoolean(parts[0]), parts.length > 1 && Boolean.parseBoolean(parts[1]), parts.length > 2 ? parts[2] : "");
	}

	@Override
	public String encode() {
		return omitCurrentSchema + ";" + useUserIdAsCurrentSchema + ";" + currentSchema;
	}

	@Override
	public boolean isOmitCurrentSchema() {
		return omitCurrentSchema;
	}

	@Override
	public void setOmitCurrentSchema(boolean omit) {
		omitCurrentSchema = omit;
	}

	@Override
	public boolean isUseUserIdAsCurrentSchema() {
		return useUserIdAsCurrentSchema;
	}

	@Override
	public String getCurrentSchema() {
		return currentSchema;
	}
}
