/*
 * Lists the value types a parameter can hold, each with the lower-case name that
 * Parameter.setValue passes to ParameterFactory.getValueByType when converting input.
 * getParameterType reverses the mapping and returns null for an unknown name.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ParaValueType {
	STRING("string"),
	REAL("real"),
	INTEGER("integer"),
	LONG("long"),
	;
	
	private String name;

	private ParaValueType(String typeName) {
		this.name = typeName;
	}
	
	public String toString(){
		return name;
	}
	
	public static ParaValueType getParameterType(String typeName) {
		ParaValueType[] types = ParaValueType.values();
		for (ParaValueType type : types) {
			if(type.toString().equals(typeName)){
				return type;
			}
		}
		return null;
	}
	/**
	 * Returns the type names in declaration order: ["string","real","integer","long"].
	 */
	public static String[] getEnumItems(){
		ParaValueType[] types = ParaValueType.values();
		List<String> items = new CopyOnWriteArrayList<String>();
		for (ParaValueType type : types) {
			items.add(type.toString());
		}
		String[] strItems = new String[types.length] ;
		return items.toArray(strItems);
	}

}
