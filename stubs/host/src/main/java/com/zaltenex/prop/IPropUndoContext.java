/* Stand-in for the host IDE's IPropUndoContext: root props with their own undo context. */
package com.zaltenex.prop;

import org.eclipse.core.commands.operations.IUndoContext;

public interface IPropUndoContext {
	IUndoContext getUndoContext();
}
