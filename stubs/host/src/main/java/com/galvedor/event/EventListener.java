/* Stand-in for the host runtime's EventListener: receives events. */
package com.galvedor.event;

public interface EventListener<E extends GEvent> {
	void onEvent(E event);
}
