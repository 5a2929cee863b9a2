/* Stand-in for the host IDE's VirtualSpace designers: tree texts and images of VirtualSpace parts. */
package com.zaltenex.vs.prop;

import com.zaltenex.prop.DesignerProp;
import com.galvedor.prop.PropCnr;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

class VSDesigner extends DesignerProp {
	/** The key of the workbench shared image. */
	private final String image;

	VSDesigner(PropCnr container, String image) {
		super(container);
		this.image = image;
	}

	@Override
	public Image getCNImage(int columnIndex) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(image);
	}
}
