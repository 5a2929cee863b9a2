/* Stand-in for the host IDE's IEditorActionActorProvider: creates the action actor of a plug-in for a VS action. */
package com.zaltenex.actionactor;

import com.zaltenex.vs.prop.EditorVSAction;

public interface IEditorActionActorProvider {
	IEditorActionActor<?, ?> createEditorActionActor(EditorVSAction vsaction);
}
