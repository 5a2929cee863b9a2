/* Stand-in for the host runtime's PropCnr: a prop container with named, ordered children and listeners. */
package com.galvedor.prop;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galvedor.event.EventListener;
import com.galvedor.event.GEvent;
import com.galvedor.event.PropCnrEvent;

/**
 * A container of props. Children keep their order; names may repeat. Every change in the tree below
 * is reported to the listeners of this container (see {@link PropCnrEvent}).
 */
public class PropCnr extends GProp<Object> {
	private ArrayList<GProp<?>> props = new ArrayList<>();
	@SuppressWarnings("rawtypes")
	private CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
	private boolean disposed;

	public PropCnr() {
		this(null);
	}

	public PropCnr(Atom atom) {
		super(atom);
		try {
			addPredefinedProps();
		} catch (PropException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the fixed children; called by the constructor, so it must be idempotent. */
	protected void addPredefinedProps() throws PropException {
		// none here
	}

	/** Re-binds fields to the fixed children after a load or a clone. */
	protected void getPredefinedProps() {
		// none here
	}

	/** Called by {@link PropXml#read} once all children are loaded. */
	void loaded() {
		try {
			addPredefinedProps();
		} catch (PropException e) {
			throw new IllegalStateException(e);
		}
		getPredefinedProps();
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Marks this container and all containers below as disposed. */
	public void dispose() {
		disposed = true;
		for (GProp<?> p : props)
			if (p instanceof PropCnr c)
				c.dispose();
	}

	// ---- children ----

	/** The direct children, in order. */
	public GProp<?>[] getProps() {
		return props.toArray(new GProp<?>[props.size()]);
	}

	public int getPropCount() {
		return props.size();
	}

	public int indexOf(GProp<?> prop) {
		for (int i = 0; i < props.size(); i++)
			if (props.get(i) == prop)
				return i;
		return -1;
	}

	/** The direct children that are instances of the class, in an array of that component type. */
	@SuppressWarnings("unchecked")
	public <T> T[] getProps(Class<T> cls) {
		ArrayList<Object> list = new ArrayList<>();
		for (GProp<?> p : props)
			if (cls.isInstance(p))
				list.add(p);
		return list.toArray((T[]) Array.newInstance(cls, list.size()));
	}

	/** Collects the descendants that are instances of the class, depth first; returns how many were added. */
	public <T> int getAllProps(Class<T> cls, Collection<? super T> out) {
		int n = 0;
		for (GProp<?> p : props) {
			if (cls.isInstance(p)) {
				out.add(cls.cast(p));
				n++;
			}
			if (p instanceof PropCnr c)
				n += c.getAllProps(cls, out);
		}
		return n;
	}

	/** The first child of that name, or null. */
	public GProp<?> getProp(String name) {
		for (GProp<?> p : props)
			if (name.equals(p.getPropName()))
				return p;
		return null;
	}

	public GProp<?> getProp(Atom atom) {
		for (GProp<?> p : props)
			if (p.atom == atom)
				return p;
		return null;
	}

	/** The first child of that name if it is an instance of the class, else null. */
	public <T> T getProp(String name, Class<T> cls) {
		GProp<?> p = getProp(name);
		return cls.isInstance(p) ? cls.cast(p) : null;
	}

	public <T> T getProp(Atom atom, Class<T> cls) {
		GProp<?> p = getProp(atom);
		return cls.isInstance(p) ? cls.cast(p) : null;
	}

	/** The first child that is an instance of the class, or null. */
	public <T> T getFirstProp(Class<T> cls) {
		for (GProp<?> p : props)
			if (cls.isInstance(p))
				return cls.cast(p);
		return null;
	}

	/** Resolves a '/'-separated path of child names below this container; null if not found. */
	public GProp<?> getPropFromPath(String path) {
		if (path == null)
			return null;
		GProp<?> p = this;
		for (String name : path.split("/")) {
			if (name.isEmpty())
				continue;
			if (!(p instanceof PropCnr c) || (p = c.getProp(name)) == null)
				return null;
		}
		return p;
	}

	/** Adds a child at the end; see {@link #insertProp}. */
	public void addProp(GProp<?> prop) throws PropException {
		insertProp(props.size(), prop);
	}

	/**
	 * Inserts a child at the index, taking it from its former container, and reports it
	 * ({@link PropCnrEvent#PROP_ADDED}).
	 */
	public void insertProp(int index, GProp<?> prop) throws PropException {
		if (prop == this || (prop instanceof PropCnr c && isPropChildOf(c)))
			throw new PropException("A container cannot hold itself: " + prop.getPropName());
		if (prop.parent != null)
			prop.parent.removeProp(prop);
		props.add(Math.min(index, props.size()), prop);
		prop.parent = this;
		fireEvent(new PropCnrEvent(PropCnrEvent.PROP_ADDED, this, prop));
	}

	/** Adds a child at the end; the prop is returned. */
	public <P extends GProp<?>> P addProp2(P prop) {
		try {
			addProp(prop);
		} catch (PropException e) {
			throw new IllegalArgumentException(e);
		}
		return prop;
	}

	/** Adds the prop unless a child of its name exists; returns the existing or the added child. */
	protected GProp<?> maybeAddProp(GProp<?> prop) throws PropException {
		GProp<?> existing = getProp(prop.atom);
		if (existing != null)
			return existing;
		addProp(prop);
		return prop;
	}

	/** Removes a child and reports it ({@link PropCnrEvent#PROP_REMOVED}); false if it is no child. */
	public boolean removeProp(GProp<?> prop) {
		int i = indexOf(prop);
		if (i < 0)
			return false;
		props.remove(i);
		prop.parent = null;
		fireEvent(new PropCnrEvent(PropCnrEvent.PROP_REMOVED, this, prop));
		return true;
	}

	/** Removes the first child of that name; returns it, or null. */
	public GProp<?> removeProp2(String name) {
		GProp<?> p = getProp(name);
		if (p != null)
			removeProp(p);
		return p;
	}

	public void removeAllProps() throws PropException {
		for (GProp<?> p : getProps())
			removeProp(p);
	}

	// ---- string children ----

	/** The text of the named child, or null. */
	public String getString(String childName) {
		GProp<?> p = getProp(childName);
		return p == null ? null : p.getValueText();
	}

	/** Sets the text of the named child, adding a {@link StringProp} if there is none. */
	public void setString(String childName, String value) {
		GProp<?> p = getProp(childName);
		if (p == null)
			addProp2(new StringProp(Atom.get(childName), value));
		else
			p.setValueText(value);
	}

	/** The description: the text of the "$descr" child, or null. */
	public String getDescription() {
		return getString(Atom.DESCRIPTION.getAtomName());
	}

	public void setDescription(String description) {
		setString(Atom.DESCRIPTION.getAtomName(), description);
	}

	/**
	 * A new, unattached child of that name of the class this container expects there, for editors
	 * that add a missing child: a {@link ClassReference} for "$class", else a {@link StringProp}.
	 */
	public GProp<?> createProp(String name) {
		Atom atom = Atom.get(name);
		return atom == Atom.CLASS ? new ClassReference(atom) : new StringProp(atom);
	}

	/** The text of the named child as an int, or the default when it is missing or no number. */
	protected int getInt(String childName, int defaultValue) {
		try {
			return Integer.parseInt(getString(childName));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The classes of the children that may be added by the user; none by default. */
	public Class<?>[] getPossibleChildren() {
		return new Class<?>[0];
	}

	// ---- verification ----

	/**
	 * Verifies this container and its descendants, adding the errors found. Returns false when
	 * verification cannot go on (never here).
	 */
	public boolean verify(PropVerification verification) {
		for (GProp<?> p : props)
			if (p instanceof PropCnr c)
				c.verify(verification);
		return true;
	}

	/** The container against which errors of this one are reported: this one. */
	protected PropCnr getRetargetedVerifyContainer() {
		return this;
	}

	/** The container that shows the errors of this one (public access to the retargeting). */
	public PropCnr getVerifyContainer() {
		return getRetargetedVerifyContainer();
	}

	// ---- events ----

	@SuppressWarnings("rawtypes")
	public void addPropListener(EventListener listener) {
		listeners.addIfAbsent(listener);
	}

	@SuppressWarnings("rawtypes")
	public void removePropListener(EventListener listener) {
		listeners.remove(listener);
	}

	/** Gives the event to the listeners of this container, then to those of its ancestors. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void fireEvent(GEvent event) {
		for (EventListener l : listeners)
			l.onEvent(event);
		if (parent != null)
			parent.fireEvent(event);
	}

	/** A deep copy with no listeners, not disposed, its fixed children re-bound. */
	@Override
	public PropCnr clone() {
		PropCnr copy = (PropCnr) super.clone();
		copy.props = new ArrayList<>(props.size());
		copy.listeners = new CopyOnWriteArrayList<>();
		copy.disposed = false;
		for (GProp<?> p : props) {
			GProp<?> c = p.clone();
			c.parent = copy;
			copy.props.add(c);
		}
		copy.getPredefinedProps();
		return copy;
	}

	/** Adds a loaded child, replacing the first fixed child of that name created by the constructor. */
	void addLoaded(GProp<?> prop, List<GProp<?>> fixed) {
		for (int i = 0; i < fixed.size(); i++) {
			GProp<?> f = fixed.get(i);
			if (f.atom == prop.atom) {
				fixed.remove(i);
				props.set(indexOf(f), prop);
				f.parent = null;
				prop.parent = this;
				return;
			}
		}
		props.add(prop);
		prop.parent = this;
	}

	/** The fixed children created by the constructor, for {@link PropXml}. */
	List<GProp<?>> fixedProps() {
		return new ArrayList<>(props);
	}
}
