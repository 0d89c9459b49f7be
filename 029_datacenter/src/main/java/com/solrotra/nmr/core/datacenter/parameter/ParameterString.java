/*
 * String-valued parameter that stores one String or a list of Strings. When the base constructor
 * leaves the value null, it falls back to an empty string. Reads return the stored value only when
 * it has the expected String or List shape, and validation accepts any single non-null String
 * without range checks.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterString extends Parameter {

	private static final long serialVersionUID = 20160201;
	protected static final ParaValueType type = ParaValueType.STRING;
	
	public ParameterString(String name, String value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		//验证参数的合法性
		if (this.value == null) {
			//参数不是数组类型
			super.setValue(new String(""), true, true);
		}
	}
	
	public ParameterString(String name, List<String> value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		//验证参数的合法性
		if (this.value == null) {
			// A null list also falls back to an empty string, not an empty list.
			super.setValue(new String(""));
		}
	}
	
	public ParameterString(String name, String[] value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		this(name, new CopyOnWriteArrayList<String>(value),  attributes, rules, callbackName);
	}

	@Override
	public List<String> getArrayValue() {
		Object value = super.getValue();
		List<String> outValue = null ;
		// Returns null when a single String is stored, and items that are not String are dropped
		// from the copy.
		if (value instanceof List<?>) {
			try {
				List<?> listValue = (List<?>)value ;
				outValue = new CopyOnWriteArrayList<String>();
				for (Object obj : listValue) {
					if (obj instanceof String) {
						outValue.add((String)obj);
					}
				}
				
				return outValue ;
			} catch (Exception e) {
				outValue = null ;
			}
		}
		
		return outValue;
	}

	@Override
	public String getSingleValue() {
		Object value = super.getValue();
		if (value instanceof String) {
			return (String)value ;
		}
		
		return null;
	}
	
	@Override
	protected String getSingleStringValue(Object value) {
		// Unlike the numeric types, there is no type check here, so any object is rendered through
		// its own toString.
		return value.toString();
	}

	@Override
	public boolean checkSingleValue(Object value) {
		if (value == null) {
			return false;
		}
		// Arrays are rejected before the String test, so a String[] cannot pass as a single value.
		if(value.getClass().isArray()) {
			return false;
		}
		if (!(value instanceof String)) {
			return false ;
		}
		return true;
	}

	@Override
	public ParaValueType getType() {
		return type;
	}

}
