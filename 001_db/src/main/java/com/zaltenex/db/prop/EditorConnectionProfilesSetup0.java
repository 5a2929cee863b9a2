/*
 * Supplies editor properties for the connection-profiles node. One static PropCnrEditorProperties,
 * built from the plugin setup and a descriptor that maps the description entry to its key, is
 * returned for whatever node is passed in.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

public class EditorConnectionProfilesSetup0 implements IPropCnrEditorProperties {
	private static final Object[] descriptors = {
			"$descr=cps_descr",
	};
	private static final PropCnrEditorProperties editProperties =
			new PropCnrEditorProperties(PluginActivator.setup, descriptors);

	public PropCnrEditorProperties getEditProperties(PropCnr prop) {
		return editProperties;
	}
}
