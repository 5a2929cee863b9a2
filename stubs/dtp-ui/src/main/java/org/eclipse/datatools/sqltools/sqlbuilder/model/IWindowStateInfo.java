/* Stand-in for DTP's SQL builder IWindowStateInfo: the saved layout of the builder's panes. */
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public interface IWindowStateInfo {
	int SOURCE_CONTROL = 1;
	int GRAPHICAL_CONTROL = 2;
	int OUTLINE_CONTROL = 3;
	int DESIGN_CONTROL = 4;

	int getHeight();

	int getWidth();

	/** The state of one pane (SOURCE_CONTROL..DESIGN_CONTROL), or null when not saved. */
	IControlStateInfo get(int controlType);
}
