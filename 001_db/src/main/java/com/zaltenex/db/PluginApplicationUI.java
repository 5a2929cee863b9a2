/*
 * Loads the database plugin's images as SWT Images through a lazily created singleton whose first
 * creation must happen on the workbench display thread. Each image field is filled during
 * construction by resolving the icon through PluginActivator.getIcon and converting it with the
 * shared ApplicationUI; a missing icon is logged and leaves that field null.
 */
package com.zaltenex.db;

import com.zaltenex.ApplicationUI;
import com.galvedor.ILog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Platform ApplicationUI (PLUGIN CLASS)
 * 
 * (manages graphical representation of application,
 *  accessible in SWT event thread only!)
 * 
 */
public class PluginApplicationUI {


	/**
	 * Field initialisers run in declaration order when the instance is constructed, so all images
	 * are loaded by the first getInstance.
	 */
	public final Image imageTransaction 	= getImage("transaction.png");

	public final Image imageTable 		 	= getImage("table.gif");
	public final Image imageInput 		 	= getImage("input.png");
	public final Image imageInputVariable 	= getImage("input_variable.gif");
	public final Image imageResult 			= getImage("result.gif");
	public final Image imageResultSet  		= getImage("result_set.gif");
	public final Image imageResultSetColumn = getImage("result_set_column.gif");
	public final Image imageDBActionActor   = getImage("db_action_actor.gif");
	


	// single instance attribute
	private static PluginApplicationUI instance=null;

	/**
	 * Get singleton instance
	 */
	public static synchronized PluginApplicationUI getInstance() {
		if (instance==null) {
			// The thread check runs only on first creation; later calls from any thread return the
			// existing instance.
			if (PlatformUI.getWorkbench().getDisplay().getThread()!=Thread.currentThread()) {
				throw new InternalError("Cannot create ApplicationUI instance: not SWT thread");
			}
			instance = new PluginApplicationUI();
		}
		return instance;
	}

	/**
	 * Private constructor
	 */
	private PluginApplicationUI() {
	}

	/**
	 * Get image
	 */
	public Image getImage(String imageName) {
		ImageDescriptor image =  PluginActivator.getIcon(imageName);
		if (image==null) {
			ILog.WARNING(PluginApplicationUI.class,"Failed loading image '"+imageName+"'");
			return null;
		}
		return getImage(image);
	}
	/**
	 * Get image
	 */
	public Image getImage(ImageDescriptor image) {
		// A null descriptor yields null instead of being passed to ApplicationUI.
		if (image==null) return null;
		return ApplicationUI.getInstance().getImage(image);
	}

}
