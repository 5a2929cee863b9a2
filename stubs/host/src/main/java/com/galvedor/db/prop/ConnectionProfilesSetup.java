/* Stand-in for the host runtime's ConnectionProfilesSetup: the connection profiles deployed with the server application. */
package com.galvedor.db.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.PropCnr;
import com.galvedor.server.prop.IServerApplicationSetup;

/**
 * Holds one {@link ConnectionProfileSetup} per profile the module's transactions use.
 */
public class ConnectionProfilesSetup extends PropCnr implements IServerApplicationSetup {
	public ConnectionProfilesSetup() {
	}

	public ConnectionProfilesSetup(Atom atom) {
		super(atom);
	}

	public ConnectionProfileSetup[] getConnectionProfileSetups() {
		return getProps(ConnectionProfileSetup.class);
	}

	@Override
	public Class<?>[] getPossibleChildren() {
		return new Class<?>[] { ConnectionProfileSetup.class };
	}

	@Override
	public ConnectionProfilesSetup clone() {
		return (ConnectionProfilesSetup) super.clone();
	}
}
