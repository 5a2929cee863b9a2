/* Stand-in for the host IDE's EditorVSAction: the editor side of a VS action, holding the settings of its action actors. */
package com.zaltenex.vs.prop;

import com.zaltenex.actionactor.IEditorActionActorProvider;
import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.vs.VSAction;

import org.eclipse.ui.ISharedImages;

public class EditorVSAction extends VSAction implements IPropDesigner {
	private DesignerProp designer = new VSDesigner(this, ISharedImages.IMG_TOOL_FORWARD);

	public EditorVSAction() {
	}

	public EditorVSAction(Atom atom) {
		super(atom);
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}

	/** Gives this action an actor of the provider; returns the actor's settings, added to this action. */
	public GProp<?> addActionActor(IEditorActionActorProvider provider) {
		return addProp2((GProp<?>) provider.createEditorActionActor(this).createSettings());
	}

	@Override
	public EditorVSAction clone() {
		EditorVSAction copy = (EditorVSAction) super.clone();
		copy.designer = new VSDesigner(copy, ISharedImages.IMG_TOOL_FORWARD);
		return copy;
	}
}
