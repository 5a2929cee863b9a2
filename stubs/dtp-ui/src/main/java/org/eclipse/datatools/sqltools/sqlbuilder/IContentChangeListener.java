/* Stand-in for DTP's SQL builder IContentChangeListener: told when the builder's SQL content changed. */
package org.eclipse.datatools.sqltools.sqlbuilder;

public interface IContentChangeListener {
	void notifyContentChange();
}
