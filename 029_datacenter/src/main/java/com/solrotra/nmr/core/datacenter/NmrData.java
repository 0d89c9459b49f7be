/*
 * A named data node with an optional parent, a derived flag, string attributes and property-change
 * listeners. Attributes sit in a synchronized LinkedHashMap, so getAttributes returns copies in
 * insertion order. The read-only state is itself an attribute, stored under "readonly" as "true"
 * or "false". clone gives the copy its own listener support and a deep copy of the attributes made
 * by serialization round trip, while the parent is shared. Instances sort by name.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;

public class NmrData extends PlatformObject implements INmrData, Serializable, Cloneable, Comparable<NmrData> {
	private static final long serialVersionUID = 20160201L;
	/**
	 * The field is protected so subclasses can fire events. clone replaces it, so a copy never
	 * notifies the original's listeners.
	 */
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private String name = "nmrdata";
	private boolean derived = false;
	private INmrData parent = null;
	private Map<String, String> attributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	
	public NmrData() {

	}

	/**
	 * The name goes through setName, so a null or blank name is logged and the default "nmrdata"
	 * stays.
	 */
	public NmrData(INmrData parent, String name) {
		this.parent = parent;
		this.setName(name);
	}

	public NmrData(String name) {
		this(null, name);
	}

	@Override
	public boolean addAttribute(String name, String value) {
		if (!checkName(name)) {
			return false;
		}

		if (value == null || value.trim().length() == 0) {
			NmrLog4j.log().error("Invalid value, value can't be empty or blank: " + value);
			return false;
		}

		this.attributes.put(name, value);
		return true;
	}

	public NmrData addPropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.addPropertyChangeListener(listener);
		return this;
	}
	
	public NmrData addSinglePropertyChangeListener(PropertyChangeListener listener) {
		// A listener is skipped when any registered listener has exactly the same class, which
		// keeps at most one listener per concrete class.
		PropertyChangeListener listeneers[] = this.listeners.getPropertyChangeListeners();
		for (PropertyChangeListener alistener : listeneers) {
			if (alistener.getClass().equals(listener.getClass()) ) {
				return this;
			}
		}
		this.listeners.addPropertyChangeListener(listener);
		return this;
	}

	public boolean checkName(String name) {
		if (name == null || name.trim().length() == 0) {
			NmrLog4j.log().error("Invalid name, name can't be empty or blank！ ");
			return false;
		}
		return true;
	}

	@Override
	public NmrData clone() throws CloneNotSupportedException {
		// super.clone copies name, parent and derived by value or reference, so the parent object
		// stays shared.
		NmrData cloned = (NmrData) super.clone();
		cloned.listeners = new PropertyChangeSupport(cloned);
		// If serialization fails, serialClone returns null and the copy has no attribute map until
		// setAttribute or setReadOnly recreates it.
		cloned.attributes = (Map<String, String>) serialClone(attributes);
		return cloned;
	}

	/** 通过序列化实现深度复制 */
	protected Object serialClone(Object obj) {
		// Writes the object to a byte array and reads it back, so every object it reaches must be
		// Serializable. Any exception makes the method return null.
		ObjectOutputStream oo = null;
		ObjectInputStream oi = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);

			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			oi = new ObjectInputStream(bi);

			Object result = oi.readObject();

			return result;
		} catch (Exception e) {

			return null;
		} finally {
			if (oi != null) {
				try {
					oi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);		
	}

	public void firePropertyChange(String prop, Object oldValue, Object newValue) {
		this.listeners.firePropertyChange(prop, oldValue, newValue);
	}

	@Override
	public Map<String, String> getAttributes() {// 返回副本，防止原集合内容被改变
		// The copy keeps insertion order, and changes to it do not reach this node.
		return new LinkedHashMap<String, String>(this.attributes);
	}

	@Override
	public String getAttribute(String name) {
		if (this.attributes != null) {
			return this.attributes.get(name);
		}
		return null;
	}

	/**
	 * 如果属性不存在则新建属性 如果属性存在则覆盖属性
	 * 
	 * @param name
	 * @param value
	 */
	public void setAttribute(String name, String value) {
		if (this.attributes == null) {
			this.attributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		}
		this.attributes.put(name, value);
	}

	@Override
	public boolean setAttributes(LinkedHashMap<String, String> attributes) {
		// null empties the existing map. A non-null argument is wrapped as a synchronized view of
		// the caller's map, so the caller's later changes show up here.
		if (attributes == null) {
			this.attributes.clear();		
		} else {
			Map<String, String> attributesNew = Collections.synchronizedMap(attributes);
			this.attributes = attributesNew;
		}
		return true;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public INmrData getParent() {
		return parent;
	}

	@Override
	public boolean isDerived() {
		return derived;
	}
	
	@Override
	public boolean isReadOnly(){
		// Boolean.valueOf is true only for "true" in any letter case. A missing key gives null,
		// which reads as false.
		return Boolean.valueOf(attributes.get("readonly"));
	}

	@Override
	public boolean removeAttribute(String name) {
		try {
			// Removing a name that is absent still returns true.
			this.attributes.remove(name);
		} catch (Exception e) {
			NmrLog4j.log().error("Remove attribute failed!");
			return false;
		}
		return true;
	}

	public NmrData removePropertyChangeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
		return this;
	}
	
	public List<PropertyChangeListener> getPropertyChangeListener(Class<?> clazz) {
		List<PropertyChangeListener> list = new ArrayList<PropertyChangeListener>();
		PropertyChangeListener listeners[] = this.listeners.getPropertyChangeListeners();
		for (PropertyChangeListener pcListener:listeners) {
			// This is an exact class match, so subclasses of clazz are not returned.
			if (pcListener.getClass() == clazz) {
				list.add(pcListener);
			}
		}
		return list;	
	}

	protected NmrData setDerived(boolean derived) { // 此属性只应由子类来设置,外界不能调用.
		this.derived = derived;
		return this;
	}

	public boolean setName(String name) {
		// Because this rejects null and blank names, name is never null, and compareTo relies on
		// that.
		if (!checkName(name))
			return false;

		this.name = name;
		return true;
	}

	@Override
	public boolean setParent(INmrData parent) {
		this.parent = parent;
		return true;
	}


	public NmrData setReadOnly(boolean readOnly) {
		if (this.attributes == null) {
			this.attributes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
		}
		this.attributes.put("readonly", Boolean.toString(readOnly));
		return this;
	}
	
	
	/**
	 * Listeners registered on the previous support are dropped unless they are also in the new
	 * one.
	 */
	public void setPropertyChangeSupport(PropertyChangeSupport listeners) {
		this.listeners = listeners;
	}
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.listeners;
	}

	@Override
	public int compareTo(NmrData o) {
		String myName = this.name;
		String otherName = o.name;		
		return myName.compareTo(otherName);
	}


}
