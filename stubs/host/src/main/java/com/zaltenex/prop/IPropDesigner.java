/* Stand-in for the host IDE's IPropDesigner: a PropCnr with a designer. */
package com.zaltenex.prop;

public interface IPropDesigner {
	DesignerProp getDesigner();
}
