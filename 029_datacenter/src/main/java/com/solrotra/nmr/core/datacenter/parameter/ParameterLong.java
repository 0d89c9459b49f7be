/*
 * Long-valued parameter that stores one Long or a list of Longs, built the same way as the Integer
 * type. Each constructor falls back to 0 and then to the ceiling of MIN when the base class leaves
 * the value null. Reads keep only Long items, and validation accepts only Long objects,
 * range-checked as doubles by the base class.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterLong extends Parameter {

	private static final long serialVersionUID = 20160201;
	protected static final ParaValueType type = ParaValueType.LONG;
	
	public ParameterLong(String name, Long value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		//验证参数的合法性
		if (this.value == null) {
			//参数不是数组类型
			super.setValue(new Long(0), true, true);
		}
		
		// As with the Integer type, this runs only if 0 was not kept, and Math.ceil hands setValue
		// a Double, e.g. "-1.2" gives -1.0.
		if (this.value == null) {
			//参数不是数组类型
			String strMin = getAttribute(ParaAttributes.MIN.toString());
			//设置缺省值为最小值
			if (null != strMin && !strMin.isEmpty()) {
				double doubleMin = Double.parseDouble(strMin);
				super.setValue(Math.ceil(doubleMin), true, true);
			}
		}
	}
	
	public ParameterLong(String name, List<Long> value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		//验证参数的合法性
		if (this.value == null) {
			super.setValue(new Long(0));
		}
		if (this.value == null) {
			String strMin = getAttribute(ParaAttributes.MIN.toString());
			//设置缺省值为最小值
			if (null != strMin && !strMin.isEmpty()) {
				double doubleMin = Double.parseDouble(strMin);
				super.setValue(Math.ceil(doubleMin), true, true);
			}
		}
	}
	
	public ParameterLong(String name, Long[] value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		// The array is copied into a new list, so later edits to the caller's array do not affect
		// the parameter.
		this(name, new CopyOnWriteArrayList<Long>(value),  attributes, rules, callbackName);
	}

	@Override
	public ParaValueType getType() {
		return type;
	}

	@Override
	public boolean checkSingleValue(Object value) {
		if (value == null) {
			return false;
		}
		if (!(value instanceof Long)) {
			return false ;
		}
		// The long is widened to double for the range check, so values above 2^53 are rounded
		// first; 9007199254740993 is compared as 9007199254740992.
		if (!super.checkRealValue((double)((Long)value))) {
			return false ;
		}
		
		return true;
	}
	
	@Override
	public Long getSingleValue() {
		Object value = super.getValue();
		if (value instanceof Long ) {
			return (Long)value ;
		}
		
		return null;
	}
	
	@Override
	protected String getSingleStringValue(Object value) {
		// Anything other than a Long, including null, renders as an empty string.
		if (value instanceof Long) {
			return value.toString();
		}
		
		return "";
	}

	@Override
	public List<Long> getArrayValue() {
		Object value = super.getValue();
		List<Long> outValue = null ;
		// Returns null for a single stored value and drops any item that is not a Long.
		if (value instanceof List<?>) {
			try {
				List<?> listValue = (List<?>)value ;
				outValue = new CopyOnWriteArrayList<Long>();
				for (Object obj : listValue) {
					if (obj instanceof Long) {
						outValue.add((Long)obj);
					}
				}
				
				return outValue ;
			} catch (Exception e) {
				outValue = null ;
			}
		}
		
		return outValue;
	}
	
	
}
