/* Stand-in for the host runtime's GProp: the base of every prop, a named value inside a container. */
package com.galvedor.prop;

import java.util.Map;
import java.util.Objects;

import com.galvedor.event.PropCnrEvent;

/**
 * A named prop holding one value. Containers ({@link PropCnr}) hold props; changes are reported to
 * the listeners of the container and its ancestors.
 *
 * @param <T> the value type
 */
public class GProp<T> implements Cloneable {
	Atom atom;
	PropCnr parent;
	protected T value;

	public GProp() {
	}

	public GProp(Atom atom) {
		this.atom = atom;
	}

	public GProp(Atom atom, T value) {
		this.atom = atom;
		this.value = value;
	}

	/** The name of this prop, from its atom. */
	public String getPropName() {
		return atom == null ? null : atom.getAtomName();
	}

	public PropCnr getParent() {
		return parent;
	}

	/** True if the prop is a descendant of the container. */
	public boolean isPropChildOf(PropCnr container) {
		for (PropCnr p = parent; p != null; p = p.parent)
			if (p == container)
				return true;
		return false;
	}

	public T getValue() {
		return value;
	}

	/** Sets the value and reports the change (event {@link PropCnrEvent#PROP_CHANGED}). */
	public void setValue(T value) {
		if (Objects.equals(this.value, value))
			return;
		this.value = value;
		if (parent != null)
			parent.fireEvent(new PropCnrEvent(PropCnrEvent.PROP_CHANGED, parent, this));
	}

	/** The value as text, or null. */
	public String getString() {
		return getValueText();
	}

	/** The value as persisted text, or null. */
	public String getValueText() {
		return value == null ? null : value.toString();
	}

	/** Sets the value from its persisted text (null for no value). */
	@SuppressWarnings("unchecked")
	public void setValueText(String text) {
		setValue(text == null ? null : (T) parseValue(text));
	}

	/** Converts persisted text to a value; the text itself unless overridden. */
	protected Object parseValue(String text) {
		return text;
	}

	/** Puts the persisted attributes of this prop besides its class, name and value; none here. */
	protected void getAttributes(Map<String, String> attributes) {
		// none
	}

	/** Takes the persisted attributes back, before the value is set. */
	protected void setAttributes(Map<String, String> attributes) {
		// none
	}

	/**
	 * The '/'-separated names from below the ancestor down to this prop; from below the root when
	 * the ancestor is null or not an ancestor.
	 */
	public String getRelativePropName(PropCnr ancestor) {
		StringBuilder sb = new StringBuilder(String.valueOf(getPropName()));
		for (GProp<?> p = parent; p != null && p != ancestor && p.parent != null; p = p.parent)
			sb.insert(0, p.getPropName() + '/');
		return sb.toString();
	}

	/** The name used when referring to this prop: its path from below the root. */
	public String getReferencePropName() {
		return getRelativePropName(null);
	}

	/** A copy that belongs to no container. */
	@Override
	@SuppressWarnings("unchecked")
	public GProp<T> clone() {
		try {
			GProp<T> copy = (GProp<T>) super.clone();
			copy.parent = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getPropName() + "=" + getValueText() + "]";
	}
}
