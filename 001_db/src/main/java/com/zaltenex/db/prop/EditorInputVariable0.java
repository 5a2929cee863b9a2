/*
 * Supplies the editor property set for EditorInputVariable: a single static
 * PropCnrEditorProperties built from the plugin setup and the two key strings below.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

/**
 * Editor properties for {@link EditorInputVariable}, handling input host variables.
 *
 */
public class EditorInputVariable0 implements IPropCnrEditorProperties {
	// Property keys and attributes
	private final static Object[] propertyKeys = new Object[] {
		"$descr=input_descr",
		"$ref=vsField",
	};
	private final static PropCnrEditorProperties editProperties = new PropCnrEditorProperties(PluginActivator.setup, propertyKeys);


	@Override
	public PropCnrEditorProperties getEditProperties(PropCnr parent) {
		// The parent argument is not used; all containers receive the same shared instance.
		return editProperties;
	}
}
