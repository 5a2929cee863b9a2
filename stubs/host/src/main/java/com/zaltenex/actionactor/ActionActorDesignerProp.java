/* Stand-in for the host IDE's ActionActorDesignerProp: the designer of the settings of an action actor. */
package com.zaltenex.actionactor;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.PropertyEditorSetup;
import com.zaltenex.vs.prop.EditorVirtualSpace;
import com.galvedor.actionactor.AbstractSettings;
import com.galvedor.prop.PropCnr;

import org.eclipse.swt.graphics.Image;

public class ActionActorDesignerProp extends DesignerProp {
	private final PropertyEditorSetup setup;

	public ActionActorDesignerProp(AbstractSettings container, PropertyEditorSetup setup) {
		super(container);
		this.setup = setup;
	}

	@Override
	protected PropertyEditorSetup getPropertyEditorSetup() {
		return setup;
	}

	@Override
	public Image getCNImage(int columnIndex) {
		return ((IEditorActionActorSettings) propertyContainer).getActorImage();
	}

	/** Column 2 shows the details of the actor. */
	@Override
	public String getCNText(int columnIndex, int elementIndex) {
		return columnIndex == 2 ? ((IEditorActionActorSettings) propertyContainer).getDetails() : null;
	}

	/** The VirtualSpace that contains the action actor, or null. */
	public EditorVirtualSpace getVirtualSpace() {
		for (PropCnr p = propertyContainer.getParent(); p != null; p = p.getParent())
			if (p instanceof EditorVirtualSpace vs)
				return vs;
		return null;
	}
}
