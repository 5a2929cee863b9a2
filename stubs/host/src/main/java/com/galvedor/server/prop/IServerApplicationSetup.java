/* Stand-in for the host runtime's IServerApplicationSetup: a setup a plug-in supplies to the server application. */
package com.galvedor.server.prop;

/**
 * A part of the server application's setup (a prop container that is deployed with it).
 */
public interface IServerApplicationSetup {
}
