/*
 * Supplies one shared, static editor-property set, built from a fixed key list and the plugin
 * setup, for every result-set column container.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

public class EditorResultSetColumnProp0 implements IPropCnrEditorProperties {
	private static final Object[]				editorKeys = new Object[] {
															"$descr=rs_descr",
															"$ref=vsColumn"
														};
	private static final PropCnrEditorProperties editProperties = new PropCnrEditorProperties(PluginActivator.setup, editorKeys);


	public PropCnrEditorProperties getEditProperties(PropCnr propCnr) {
		// The container argument is ignored; every caller receives the same static instance.
		return editProperties;
	}
}
