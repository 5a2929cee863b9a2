/*
 * Supplies editor properties for database definition nodes. One static PropCnrEditorProperties,
 * built from the plugin setup and descriptors that map the description and connectionProfileName
 * entries to their keys, is returned for any node.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

public class EditorDatabaseProps0 implements IPropCnrEditorProperties {
	private static final Object[] descriptors = {
			"$descr=db_descr",
			"connectionProfileName=dbcp_name",
	};
	private static final PropCnrEditorProperties editProperties =
			new PropCnrEditorProperties(PluginActivator.setup, descriptors);

	public PropCnrEditorProperties getEditProperties(PropCnr prop) {
		return editProperties;
	}
}
