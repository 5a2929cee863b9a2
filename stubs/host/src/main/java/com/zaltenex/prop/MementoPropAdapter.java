/* Stand-in for the host IDE's MementoPropAdapter: an IMemento view of a MementoPropCnr for code that wants a plain IMemento. */
package com.zaltenex.prop;

import org.eclipse.ui.IMemento;

public class MementoPropAdapter implements IMemento {
	private final MementoPropCnr m;

	public MementoPropAdapter(MementoPropCnr memento) {
		this.m = memento;
	}

	@Override
	public IMemento createChild(String type) {
		return m.createChild(type);
	}

	@Override
	public IMemento createChild(String type, String id) {
		return m.createChild(type, id);
	}

	@Override
	public IMemento getChild(String type) {
		return m.getChild(type);
	}

	@Override
	public IMemento[] getChildren() {
		return m.getChildren();
	}

	@Override
	public IMemento[] getChildren(String type) {
		return m.getChildren(type);
	}

	@Override
	public Float getFloat(String key) {
		return m.getFloat(key);
	}

	@Override
	public String getType() {
		return m.getType();
	}

	@Override
	public String getID() {
		return m.getID();
	}

	@Override
	public Integer getInteger(String key) {
		return m.getInteger(key);
	}

	@Override
	public String getString(String key) {
		return m.getString(key);
	}

	@Override
	public Boolean getBoolean(String key) {
		return m.getBoolean(key);
	}

	@Override
	public String getTextData() {
		return m.getTextData();
	}

	@Override
	public String[] getAttributeKeys() {
		return m.getAttributeKeys();
	}

	@Override
	public void putFloat(String key, float value) {
		m.putFloat(key, value);
	}

	@Override
	public void putInteger(String key, int value) {
		m.putInteger(key, value);
	}

	@Override
	public void putMemento(IMemento memento) {
		m.putMemento(memento);
	}

	@Override
	public void putString(String key, String value) {
		m.putString(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		m.putBoolean(key, value);
	}

	@Override
	public void putTextData(String data) {
		m.putTextData(data);
	}
}
