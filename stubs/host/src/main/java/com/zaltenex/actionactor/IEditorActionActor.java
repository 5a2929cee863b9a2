/* Stand-in for the host IDE's IEditorActionActor: the editor side of a VS action actor. */
package com.zaltenex.actionactor;

import org.eclipse.swt.graphics.Image;

/**
 * @param <S> the runtime settings type
 * @param <E> the editor settings type
 */
public interface IEditorActionActor<S, E extends S> {
	/** Creates the settings of a new actor. */
	E createSettings();

	/** The image of the actor type. */
	Image getImage();
}
