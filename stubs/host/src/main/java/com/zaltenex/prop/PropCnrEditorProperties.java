/* Stand-in for the host IDE's PropCnrEditorProperties: the rows of the property editor, each "prop=bundleKey", "prop" or an Atom. */
package com.zaltenex.prop;

import com.galvedor.prop.Atom;

public class PropCnrEditorProperties {
	final PropertyEditorSetup setup;
	/** The prop names of the rows. */
	final String[] names;
	/** The bundle keys of the rows. */
	final String[] keys;

	public PropCnrEditorProperties(PropertyEditorSetup setup, Object[] descriptors) {
		this.setup = setup;
		names = new String[descriptors.length];
		keys = new String[descriptors.length];
		for (int i = 0; i < descriptors.length; i++) {
			String s = descriptors[i] instanceof Atom a ? a.getAtomName() : descriptors[i].toString();
			int eq = s.indexOf('=');
			names[i] = eq < 0 ? s : s.substring(0, eq);
			keys[i] = eq < 0 ? s : s.substring(eq + 1);
		}
	}
}
