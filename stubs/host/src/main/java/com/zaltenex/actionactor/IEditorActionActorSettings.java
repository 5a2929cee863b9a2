/* Stand-in for the host IDE's IEditorActionActorSettings: what the IDE asks of the settings of an action actor. */
package com.zaltenex.actionactor;

import com.zaltenex.prop.IPropDesigner;
import com.zaltenex.prop.PropertyEditorSetup;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public interface IEditorActionActorSettings extends IPropDesigner {
	/** The setup of the property editors for the edit all mode. */
	PropertyEditorSetup getPropertyEditorSetup();

	boolean canGoto();

	String getGotoText();

	/** Opens the definition the actor refers to. */
	void gotoActionActorDefinition(Shell shell);

	Image getActorImage();

	/** A description of what the actor does, or null. */
	String getDetails();
}
