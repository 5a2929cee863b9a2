/* Stand-in for the host runtime's GEvent: an event with a numeric id. */
package com.galvedor.event;

public class GEvent {
	private final int eventID;
	private final Object source;

	public GEvent(int eventID, Object source) {
		this.eventID = eventID;
		this.source = source;
	}

	public int getEventID() {
		return eventID;
	}

	public Object getSource() {
		return source;
	}
}
