/* Stand-in for DTP's SQL builder ISQLBuilderEditorInputUsageOptions: which parts of an input the builder uses. */
package org.eclipse.datatools.sqltools.sqlbuilder.input;

public interface ISQLBuilderEditorInputUsageOptions {
	/** True when the builder restores the saved pane layout. */
	boolean useWindowState();

	/** The persisted form, read back by SQLBuilderEditorInputUsageOptions.decode. */
	String encode();
}
