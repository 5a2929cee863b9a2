/* Stand-in for the host IDE's ImageRegistry: finds "icons/<name>" inside a bundle. */
package com.zaltenex;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

public class ImageRegistry {
	private static final ImageRegistry instance = new ImageRegistry();

	public static ImageRegistry getInstance() {
		return instance;
	}

	/** The icon "icons/<iconName>" of the bundle, or null if it is absent. */
	public ImageDescriptor get(String pluginId, String iconName) {
		return ResourceLocator.imageDescriptorFromBundle(pluginId, "icons/" + iconName).orElse(null);
	}
}
