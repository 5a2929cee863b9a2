/*
 * Supplies one shared, static editor-property set for result-set containers, built from a fixed
 * ordered key list and the plugin setup.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

public class EditorResultSetProps0 implements IPropCnrEditorProperties {
	private static final Object[]				editorKeys = new Object[] {
															"$descr=rs_descr",
															"maxRowCount",
															"overwrite",
															"$class=rs_class",
															"$vs",
															"vsTable"
					};
	private static final PropCnrEditorProperties editProperties = new PropCnrEditorProperties(PluginActivator.setup, editorKeys);


	public PropCnrEditorProperties getEditProperties(PropCnr propCnr) {
		// The container argument is unused; every call returns the same static instance built when
		// the class loads.
		return editProperties;
	}
}
