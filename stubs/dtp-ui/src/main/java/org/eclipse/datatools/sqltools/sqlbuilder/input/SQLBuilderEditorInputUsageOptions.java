/* Stand-in for DTP's SQL builder SQLBuilderEditorInputUsageOptions: the usage options and their text form. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

public class SQLBuilderEditorInputUsageOptions implements ISQLBuilderEditorInputUsageOptions {
	private final boolean useWindowState;

	public SQLBuilderEditorInputUsageOptions() {
		this(true);
	}

	public SQLBuilderEditorInputUsageOptions(boolean useWindowState) {
		this.useWindowState = useWindowState;
	}

	/**
	 * Reads the form written by {@link #encode()}: "useWindowState=true|false".
	 */
	public static SQLBuilderEditorInputUsageOptions decode(String encoded) {
		return new SQLBuilderEditorInputUsageOptions(!encoded.trim().equals("useWindowState=false"));
	}

	@Override
	public String encode() {
		return "useWindowState=" + useWindowState;
	}

	@Override
	public boolean useWindowState() {
		return useWindowState;
	}
}
