/* Stand-in for the host IDE's MementoPropCnr: an IMemento kept as props (attributes as string children, child mementos as containers). */
package com.zaltenex.prop;

import com.galvedor.prop.Atom;
import com.galvedor.prop.GProp;
import com.galvedor.prop.PropCnr;

import java.util.ArrayList;

import org.eclipse.ui.IMemento;

public class MementoPropCnr extends PropCnr implements IMemento {
	private static final String TEXT = "$text";

	public MementoPropCnr() {
	}

	public MementoPropCnr(Atom atom) {
		super(atom);
	}

	@Override
	public IMemento createChild(String type) {
		return addProp2(new MementoPropCnr(Atom.get(type)));
	}

	@Override
	public IMemento createChild(String type, String id) {
		IMemento child = createChild(type);
		child.putString(TAG_ID, id);
		return child;
	}

	@Override
	public IMemento getChild(String type) {
		return getProp(type, MementoPropCnr.class);
	}

	@Override
	public IMemento[] getChildren() {
		return getProps(MementoPropCnr.class);
	}

	@Override
	public IMemento[] getChildren(String type) {
		ArrayList<IMemento> list = new ArrayList<>();
		for (MementoPropCnr m : getProps(MementoPropCnr.class))
			if (type.equals(m.getPropName()))
				list.add(m);
		return list.toArray(new IMemento[list.size()]);
	}

	@Override
	public Float getFloat(String key) {
		String s = getString(key);
		// A value that is not a number makes Float.valueOf throw NumberFormatException here,
		// whereas the IMemento contract gives null for a value that is not a floating point
		// number.
		return s == null ? null : Float.valueOf(s);
	}

	@Override
	public String getType() {
		return getPropName();
	}

	@Override
	public String getID() {
		return getString(TAG_ID);
	}

	@Override
	public Integer getInteger(String key) {
		String s = getString(key);
		// A value that is not an integer makes Integer.valueOf throw NumberFormatException here,
		// whereas the IMemento contract gives null for it.
		return s == null ? null : Integer.valueOf(s);
	}

	@Override
	public Boolean getBoolean(String key) {
		String s = getString(key);
		return s == null ? null : Boolean.valueOf(s);
	}

	@Override
	public String getTextData() {
		return getString(TEXT);
	}

	@Override
	public String[] getAttributeKeys() {
		ArrayList<String> keys = new ArrayList<>();
		for (GProp<?> p : getProps())
			if (!(p instanceof PropCnr) && !TEXT.equals(p.getPropName()))
				keys.add(p.getPropName());
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public void putFloat(String key, float value) {
		setString(key, Float.toString(value));
	}

	@Override
	public void putInteger(String key, int value) {
		setString(key, Integer.toString(value));
	}

	@Override
	public void putMemento(IMemento memento) {
		for (String key : memento.getAttributeKeys())
			putString(key, memento.getString(key));
		if (memento.getTextData() != null)
			putTextData(memento.getTextData());
		for (IMemento child : memento.getChildren())
			createChild(child.getType()).putMemento(child);
	}

	@Override
	public void putString(String key, String value) {
		setString(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		setString(key, Boolean.toString(value));
	}

	@Override
	public void putTextData(String data) {
		setString(TEXT, data);
	}
}
