/*
 * Wraps a HashMap from parameter key to value for one shape pulse. It offers put, get, remove,
 * replace and clear, plus clone for a separate copy of the entries.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

import java.util.HashMap;

/**
 * Encapsulates parameters of a shape pulse.
 *
 */
public class ShapeParameterSet {
	private HashMap<String,Object> hashmap;
	
	public ShapeParameterSet() {
		hashmap = new HashMap<String,Object>();
		init();
	}
	
	private void init() {
	}
	
	public void putParam(String param,Object value) {
		hashmap.put(param, value);
	}
	
	public Object getParamValue(String param) {
		return hashmap.get(param);
	}
	
	public void removeParam(String param) {
		hashmap.remove(param);
	}
	
	public void clear() {
		hashmap.clear();
	}
	
	public void replaceParam(String param,Object value) {
		// replace changes only a key that is already present; for an absent key nothing is stored,
		// unlike putParam.
		hashmap.replace(param, value);
	}
	
	private void putAll(HashMap<String,Object> map) {
		hashmap.putAll(map);
	}
	
	@Override
	public ShapeParameterSet clone() {
		ShapeParameterSet cloneSet = new ShapeParameterSet();
		// Copies the entries into a new map, but the value objects themselves are shared with the
		// original.
		cloneSet.putAll(this.hashmap);
		return cloneSet;
	}
}
