/* Stand-in for the host runtime's DatabaseActionActor: the VS action actor that runs a database transaction. */
package com.galvedor.db.actionactor;

import com.galvedor.actionactor.AbstractSettings;
import com.galvedor.db.prop.DatabaseProps;
import com.galvedor.db.prop.DatabaseTransactionReference;
import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;
import com.galvedor.prop.vs.VSAction;

public class DatabaseActionActor {
	private final VSAction vsAction;
	private Settings settings;

	/**
	 * @param vsAction the action this actor belongs to
	 * @param settings the settings, or null to create them with {@link #createSettings()} on demand
	 */
	public DatabaseActionActor(VSAction vsAction, Settings settings) {
		this.vsAction = vsAction;
		this.settings = settings;
	}

	public VSAction getVSAction() {
		return vsAction;
	}

	/** The settings of this actor, created on first use. */
	public Settings getSettings() {
		if (settings == null)
			settings = createSettings();
		return settings;
	}

	public Settings createSettings() {
		return new Settings(Atom.SETTINGS);
	}

	/**
	 * The settings: the "$ref" {@link DatabaseTransactionReference} of the transaction to run. They
	 * belong below their {@link VSAction}.
	 */
	public static class Settings extends AbstractSettings {
		public Settings() {
		}

		public Settings(Atom tag) {
			super(tag);
		}

		public DatabaseTransactionReference getDatabaseTransactionReference() {
			return getProp(Atom.REFERENCE, DatabaseTransactionReference.class);
		}

		/** The transaction referred to, or null. */
		public DatabaseProps getDatabaseProps() {
			DatabaseTransactionReference r = getDatabaseTransactionReference();
			return r != null && r.getTargetReference() instanceof DatabaseProps p ? p : null;
		}

		/** The action above these settings, or null. */
		public VSAction getVSAction() {
			for (PropCnr p = getParent(); p != null; p = p.getParent())
				if (p instanceof VSAction a)
					return a;
			return null;
		}

		@Override
		public GProp<?> createProp(String name) {
			return Atom.get(name) == Atom.REFERENCE ? new DatabaseTransactionReference(Atom.REFERENCE) : super.createProp(name);
		}

		@Override
		public Settings clone() {
			return (Settings) super.clone();
		}
	}
}
