/* Stand-in for the host runtime's IPluginDescriptor: the server-side descriptor of a plug-in. */
package com.galvedor;

/**
 * Describes a plug-in to the server application.
 *
 * @param <T> the class of the plug-in's data containers
 */
public interface IPluginDescriptor<T> {
	/** The class of the plug-in's data containers. */
	Class<T> getDataContainerClass();
}
