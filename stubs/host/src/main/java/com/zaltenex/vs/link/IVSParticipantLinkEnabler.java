/* Stand-in for the host IDE's IVSParticipantLinkEnabler: a prop that can take part in a VirtualSpace by drag and drop. */
package com.zaltenex.vs.link;

public interface IVSParticipantLinkEnabler {
	/** The text shown while dragging the prop onto a VirtualSpace. */
	String getDragDropText();
}
