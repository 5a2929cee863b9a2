/* Stand-in for DTP's SQL builder IControlStateInfo: the saved size and visibility of one builder pane. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public interface IControlStateInfo {
	int getHeight();

	int getWidth();

	boolean isVisible();

	boolean isHideable();
}
