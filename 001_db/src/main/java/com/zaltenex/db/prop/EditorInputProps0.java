/*
 * Supplies the editor property set for EditorInputProps: a single static PropCnrEditorProperties
 * built once from the plugin setup and the three key strings below.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

/**
 * Editor properties for {@link EditorInputProps}.
 *
 */
public class EditorInputProps0 implements IPropCnrEditorProperties {
	// Property keys and attributes
	private final static Object[] propertyKeys = new Object[] {
		"$descr=input_descr",
		"$class=input_class",
		"$vs",
	};
	private final static PropCnrEditorProperties editProperties = 
			new PropCnrEditorProperties(PluginActivator.setup, propertyKeys);


	@Override
	public PropCnrEditorProperties getEditProperties(PropCnr parent) {
		// The parent argument is not used; every call returns the same shared instance.
		return editProperties;
	}
}
