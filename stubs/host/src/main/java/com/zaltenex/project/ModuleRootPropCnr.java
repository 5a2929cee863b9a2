/* Stand-in for the host IDE's ModuleRootPropCnr: the root container of the module, holding the plug-in folders. */
package com.zaltenex.project;

import com.zaltenex.prop.DesignerProp;
import com.zaltenex.prop.IPropDesigner;
import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class ModuleRootPropCnr extends PropCnr implements IPropDesigner {
	private final ModuleModel model;
	private final DesignerProp designer = new DesignerProp(this);

	ModuleRootPropCnr(ModuleModel model) {
		super(Atom.get("module"));
		this.model = model;
	}

	public ModuleModel getModel() {
		return model;
	}

	@Override
	public DesignerProp getDesigner() {
		return designer;
	}
}
