package com.zaltenex.db;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Platform SWTPreferences (PLUGIN CLASS)
 * 
 * Handles all plugin preferences of the application.
 * 
 */

public class PluginPreference extends AbstractPreferenceInitializer {

	/**
	 * Singleton instance
	 */
	private static PluginPreference instance;

	/**
	 * Getter of singleton
	 */
	public static PluginPreference getInstance() {
		if (instance == null) {
			instance = new PluginPreference();
		}
		return instance;
	}

	/**
	 * Reference to storage
	 */
	private final IPreferenceStore preferenceStore;
	

	public boolean isReversed;

	/**
	 * Constructor
	 */
	public PluginPreference() {
		// This needs PluginActivator to be constructed already, or getInstance() returns null
		// here.
		preferenceStore = PluginActivator.getInstance().getPreferenceStore();
		// Only the first instance becomes the singleton and loads stored values. Any later
		// instance keeps isReversed false.
		if (instance == null) {
			instance = this;
			loadPreferences();
		}
	}

	/**
	 * Set default values
	 */
	public void initializeDefaultPreferences() {
		preferenceStore.setDefault("isReversed", false);
	}

	/**
	 * Load settings from storage
	 */
	private void loadPreferences() {
		isReversed = preferenceStore.getBoolean("isReversed");
	}

	/**
	 * Save settings to storage
	 */
	public void savePreferences() {
		// This only writes to the store. Defaults come from initializeDefaultPreferences().
		preferenceStore.setValue("isReversed", isReversed);
	}
}
