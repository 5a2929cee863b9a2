/* Stand-in for the host runtime's DB connector descriptor: the server-side descriptor of the database plug-in. */
package com.galvedor.db.server;

import com.galvedor.IPluginDescriptor;
import com.galvedor.db.prop.DatabaseProps;

public class Descriptor implements IPluginDescriptor<DatabaseProps> {
	@Override
	public Class<DatabaseProps> getDataContainerClass() {
		return DatabaseProps.class;
	}
}
