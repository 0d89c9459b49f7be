/*
 * Integer-valued parameter that stores either one Integer or a list of them. Each constructor
 * hands the value to the base class and, if it is still null, tries 0 and then the ceiling of the
 * MIN attribute as a default. Reads filter the stored value back to Integer, and validation
 * accepts only Integer objects, checking their range as doubles through the base class.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterInt extends Parameter {

	private static final long serialVersionUID = 20160201;
	protected static final ParaValueType type = ParaValueType.INTEGER;

	public ParameterInt(String name, Integer value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		
		//验证参数的合法性
		if (this.value == null) {
			//参数不是数组类型
			super.setValue(new Integer(0), true, true);
		}
		
		// Reached only when the value is still null after trying 0; a MIN of "2.5" gives Math.ceil
		// 3.0, which is passed as a Double rather than an Integer.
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
	
	public ParameterInt(String name, List<Integer> value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		super(name, value, attributes, rules, callbackName);
		//验证参数的合法性
		if (this.value == null) {
			super.setValue(new Integer(0));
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
	
	public ParameterInt(String name, Integer[] value, LinkedHashMap<String, String> attributes, List<String> rules,
			String callbackName) {
		// The array is copied into a new list, so later changes to the caller's array do not reach
		// the parameter, and a null array throws NullPointerException.
		this(name, new CopyOnWriteArrayList<Integer>(value),  attributes, rules, callbackName);
	}

	@Override
	public ParaValueType getType() {
		return type;
	}

	@Override
	public Integer getSingleValue() {
		Object value = super.getValue();
		if (value instanceof Integer ) {
			return (Integer)value ;
		}
		
		return null;
	}

	@Override
	public List<Integer> getArrayValue() {
		Object value = super.getValue();
		List<Integer> outValue = null ;
		// Returns null when a single value is stored; items that are not Integer are skipped, so
		// the result can be shorter than the stored list.
		if (value instanceof List<?>) {
			try {
				List<?> listValue = (List<?>)value ;
				outValue = new CopyOnWriteArrayList<Integer>();
				for (Object obj : listValue) {
					if (obj instanceof Integer) {
						outValue.add((Integer)obj);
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
	public boolean checkSingleValue(Object value) {
		if (value == null) {
			return false;
		}
		// Only Integer objects pass, so a Long 5L or a Double 5.0 is rejected before any range
		// check.
		if (!(value instanceof Integer)) {
			return false ;
		}
		
		if (!super.checkRealValue((double)((Integer)value))) {
			return false ;
		}
		
		return true;
	}
	
	@Override
	protected String getSingleStringValue(Object value) {
		if (value instanceof Integer) {
			return value.toString();
		}
		
		return "";
	}
    
}
