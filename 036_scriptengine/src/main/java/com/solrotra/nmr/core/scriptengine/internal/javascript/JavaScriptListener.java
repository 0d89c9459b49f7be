package com.solrotra.nmr.core.scriptengine.internal.javascript;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Listener for Java ScriptEngine. Mainly for Var/Parameter use.
 * 
 */
public class JavaScriptListener{

	/**
	 * Event name fired by ParameterBindings on a read, with a null old value and the key read as
	 * the new value.
	 */
	public static final String PROPERTYNAME_GET = "get";
	
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	
	/**
	 * One shared instance, so a listener added here hears reads from every JavaScriptEngine.
	 */
	private static JavaScriptListener listener = null;
	
	private JavaScriptListener(){
		
	}
	
	/**
	 * Get JavaScriptListener single Instance.
	 * @return
	 */
	public static JavaScriptListener getInstance(){
		if(listener == null)
			listener = new JavaScriptListener();
		return listener;
	}
	
	/**
	 * Add PropertyChangeListener.
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener){
		this.listeners.addPropertyChangeListener(listener);
	}
	
	/**
	 * Remove PropertyChangeListener.
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener){
		this.listeners.removePropertyChangeListener(listener);
	}
	
	/**
	 * Fire a property value change event.
	 * 
	 * @param name
	 *            the property which was changed
	 * @param oldValue
	 *            the old value
	 * @param newValue
	 *            the new value
	 */
	public void firePropertyChange( String name, Object oldValue, Object newValue ) {
		// PropertyChangeSupport drops an event only when old and new values are equal and
		// non-null. A null old value means every read is delivered.
		this.listeners.firePropertyChange(name, oldValue, newValue);
	}
	
}
