/* Stand-in for the host runtime's PropCnrEvent: a prop added to, changed in or removed from a container. */
package com.galvedor.event;

import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

/**
 * Fired to the listeners of the container and of each of its ancestors.
 */
public class PropCnrEvent extends GEvent {
	/** A child prop was added. */
	public static final int PROP_ADDED = 1;
	/** The value of a prop changed. */
	public static final int PROP_CHANGED = 2;
	/** A child prop was removed. */
	public static final int PROP_REMOVED = 3;

	private final PropCnr container;
	private final GProp<?> property;

	public PropCnrEvent(int eventID, PropCnr container, GProp<?> property) {
		super(eventID, container);
		this.container = container;
		this.property = property;
	}

	/** The container the prop belongs (or belonged) to. */
	public PropCnr getContainer() {
		return container;
	}

	/** The prop added, changed or removed. */
	public GProp<?> getProperty() {
		return property;
	}
}
