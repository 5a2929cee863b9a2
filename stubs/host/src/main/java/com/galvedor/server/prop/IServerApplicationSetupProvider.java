/* Stand-in for the host runtime's IServerApplicationSetupProvider: a plug-in that supplies setups to the server application. */
package com.galvedor.server.prop;

import com.galvedor.prop.PropCnr;

public interface IServerApplicationSetupProvider {
	/**
	 * The setups of a module.
	 *
	 * @param moduleRoot the root container of the module
	 */
	IServerApplicationSetup[] getServerApplicationSetupInstances(PropCnr moduleRoot);
}
