/* Stand-in for the host IDE's ISaveableEditor: an editor holding data outside its props that is saved first. */
package com.zaltenex.prop;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISaveableEditor {
	boolean isAdditionalDataDirty();

	/** Moves the additional data into the props before they are written. */
	void saveAdditionalData(IProgressMonitor monitor);
}
