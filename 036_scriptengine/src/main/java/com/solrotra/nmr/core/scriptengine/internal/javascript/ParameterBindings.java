package com.solrotra.nmr.core.scriptengine.internal.javascript;

import javax.script.SimpleBindings;

/**
 * Listener for javascript or internal ScriptEngine to listen parameter.
 * 
 * 
 * e.g:var a = 1; pp would call get method,and print value of pp again.
 * 
 */
public class ParameterBindings extends SimpleBindings {

	@Override
	public Object put(String name, Object value) {
		return super.put(name, value);
	}

	@Override
	public Object get(Object key) {
	
		// Non-string keys and the empty string read as absent.
		if (key == null || !(key instanceof String))
			return null;
		// ignore
		if (((String) key).isEmpty())
			return null;
		
		Object value = super.get(key);
		// A name bound to null reads as absent and fires no event.
		if(value != null){
			JavaScriptListener.getInstance().firePropertyChange(JavaScriptListener.PROPERTYNAME_GET, null, key);
			return value;
		}
		return null;
	}

}
