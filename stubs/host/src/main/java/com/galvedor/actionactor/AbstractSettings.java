/* Stand-in for the host runtime's AbstractSettings: the base of the settings of an action actor. */
package com.galvedor.actionactor;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;

public class AbstractSettings extends PropCnr {
	public AbstractSettings() {
	}

	public AbstractSettings(Atom atom) {
		super(atom);
	}

	@Override
	public AbstractSettings clone() {
		return (AbstractSettings) super.clone();
	}
}
