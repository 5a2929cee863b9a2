/*
 * Supplies the editor property set for EditorResultProps: a single static PropCnrEditorProperties
 * built from the plugin setup and the four key strings below.
 */
package com.zaltenex.db.prop;

import com.zaltenex.db.PluginActivator;
import com.zaltenex.prop.IPropCnrEditorProperties;
import com.zaltenex.prop.PropCnrEditorProperties;
import com.galvedor.prop.PropCnr;

/**
 * Editor properties for {@link EditorResultProps}, handling results.
 *
 */
public class EditorResultProps0 implements IPropCnrEditorProperties {
	// Property keys and attributes
	private final static Object[] propertyKeys = new Object[] {
		"$descr=rc_descr",
		"$class=rc_class",
		"$vs",
		"$vsField=rcField",
	};
	private final static PropCnrEditorProperties editProperties =
		new PropCnrEditorProperties(PluginActivator.setup, propertyKeys);


	@Override
	public PropCnrEditorProperties getEditProperties(PropCnr parent) {
		// The parent argument is not used; every call returns the same shared instance.
		return editProperties;
	}
}
