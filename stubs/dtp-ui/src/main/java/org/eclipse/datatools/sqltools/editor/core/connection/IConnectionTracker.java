/* Stand-in for DTP's editor.core IConnectionTracker: told when an execution is finished with its connection. */
package org.eclipse.datatools.sqltools.editor.core.connection;

public interface IConnectionTracker {
	void connectionClosed();
}
