package com.zaltenex.db;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * (PLUGIN CLASS) Startup preloading of UI effected plugin code
 */
public class Startup implements Runnable, IStartup {

	public void earlyStartup() {
		// asyncExec runs run() on the display thread, which PluginApplicationUI.getInstance()
		// requires for first creation.
		PlatformUI.getWorkbench().getDisplay().asyncExec(this);
	}

	public void run() {
		// Initialise PluginApplicationUI under SWT-displays thread
		// to bind SWT-displayThread to PluginApplicationUI instance
		PluginApplicationUI.getInstance();
	}

}
