/*
 * Builds typed parameters from text and converts raw values into the types those parameters hold.
 * creatParameter parses the initial text through getValueByType and picks the String, Int, Long or
 * Double subclass by comparing the type name with ParaValueType names. It then sets the parsed
 * value once more through setValue and discards the parameter if that fails. Both getValueByType
 * overloads take text, lists or object arrays, and getSingleValueByType does the actual parsing.
 * checkValues uses the Object overload to convert each candidate value before asking the
 * parameter's own checkValue.
 */
package com.solrotra.nmr.core.datacenter.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.other.Messages;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osgi.util.NLS;

public class ParameterFactory {
    /**
     * 根据输入的各项内容，创建参数对象
     * @param paraValueType 参数值类型(string,int,long,real)
     * @param paraname 参数名称
     * @param paraIntialValue 参数初始值（字符串类型）
     * @param attributes 属性值，如最大值、最小值等
     * @param rules 规则，规则可能包含多个子字符串组成
     * @param paraCallbackName 调用的规则方法命名
     * @return 返回创建的参数对象
     */
    @SuppressWarnings("unchecked")
	public static Parameter creatParameter(String paraValueType, String paraname, String paraIntialValue, 
			LinkedHashMap<String, String> attributes, List<String> rules, String paraCallbackName) {
		// A blank or whitespace-only type or name is rejected before any parsing, but a null
		// paraIntialValue is not rejected here and simply yields a null initial value.
		if (paraValueType == null || paraname == null || paraValueType.trim().isEmpty() || paraname.trim().isEmpty()) {
			NmrLog4j.log().error("Creat parameter failed!");
			return null;
		}
		
		Object initialValue = null;
		try {
			// A parse failure surfaces as a plain Exception, so it is caught broadly and turned
			// into a null return with the parameter name logged.
			initialValue = getValueByType(paraValueType, paraIntialValue);
		} catch (Exception e) {
			NmrLog4j.log().error(paraname + ":input value is illegal!");
			return null;
		}
		Parameter parameter = null;

		// The type string must equal a ParaValueType name exactly, case included; any other name
		// leaves parameter null, which the check below reports as a failure.
		if (paraValueType.equals(ParaValueType.STRING.toString())) {
			// Bracketed text with two or more items arrives as a List and takes the list
			// constructor; a single item such as "[5]" arrives unwrapped and takes the
			// single-value constructor.
			if (initialValue instanceof List<?>) {
				parameter = new ParameterString(paraname, (List<String>) initialValue, attributes, rules, paraCallbackName);
			} else {
				parameter = new ParameterString(paraname, (String) initialValue, attributes, rules, paraCallbackName);
			}
		} else if (paraValueType.equals(ParaValueType.INTEGER.toString())) {
			if (initialValue instanceof List<?>) {
				parameter = new ParameterInt(paraname, (List<Integer>) initialValue, attributes, rules, paraCallbackName);
			} else {
				parameter = new ParameterInt(paraname, (Integer) initialValue, attributes, rules, paraCallbackName);
			}
		} else if (paraValueType.equals(ParaValueType.LONG.toString())) {
			if (initialValue instanceof List<?>) {
				parameter = new ParameterLong(paraname, (List<Long>) initialValue, attributes, rules, paraCallbackName);
			} else {
				parameter = new ParameterLong(paraname, (Long) initialValue, attributes, rules, paraCallbackName);
			}
		} else if (paraValueType.equals(ParaValueType.REAL.toString())) {
			if (initialValue instanceof List<?>) {
				parameter = new ParameterDouble(paraname, (List<Double>) initialValue, attributes, rules, paraCallbackName);
			} else {
				parameter = new ParameterDouble(paraname, (Double) initialValue, attributes, rules, paraCallbackName);
			}
		}
		boolean firstHideOption = true ;
		boolean notify = true ;
		boolean firstAddCacheOption = true ;
		// The value is set again after construction with all three flags true; a false result,
		// like an unmatched type name, makes the whole call return null.
		if (parameter == null || !parameter.setValue(initialValue, firstHideOption, notify, firstAddCacheOption)) {
			NmrLog4j.log().error(paraname + " :Input paraValueType("+ paraValueType + ") is invalid,creat parameter failed!");
			
			return null;
		}
		return parameter;
	}
    /**
     * 读取输入值，确定多值或单值
     * @param valueType 值类型
     * @param value 输入值（字符串）
     * @return 输出值。单值返回Integer,Long,Double,String；多值返回List，其中ArrayList的各项类型也为Integer,Long,Double,String
     * @throws Exception valueType类型不正确（valueType必须为[“String”、“Integer”、“Long”、“Double”（“Real”）]）
     */
    public static Object getValueByType(String valueType, String value) throws Exception {

    	Object outValue = null;
    	// A null type or value returns null rather than throwing, which creatParameter then passes
    	// to the constructors as an absent initial value.
    	if (valueType == null || value == null) {
    		return outValue;
    	}
    	//value是否为多值类型
    	String strValues = value ;
    	// Only text that both starts with '[' and ends with ']' is multi-valued; the brackets are
    	// stripped and the rest is split on commas, so "[1, 2,3]" gives "1", " 2", "3", each
    	// trimmed before conversion, and a String item cannot itself contain a comma.
    	if (strValues.startsWith("[") && strValues.endsWith("]")) {
			strValues = value.substring(1, strValues.length() -1) ;
			String []strValueList = strValues.split(",");
			List<Object> valueList = new CopyOnWriteArrayList<Object>();
			
			for (String str : strValueList) {
				Object object = null ;
				try {
					object = getValueByType(valueType, str.trim());
				} catch (NumberFormatException e) {
					NmrLog4j.log().error(e.getMessage()) ;
					valueList.clear();
					break ;
				}
				
				valueList.add(object);
			}
			
			// One element is unwrapped, so "[7]" with the Integer type yields 7 rather than a
			// one-item list.
			if (valueList.isEmpty()) {
				outValue = null ;
			} else if (valueList.size() == 1) { 
				outValue = valueList.get(0);
			} else {
				outValue = valueList;
			}
		}
		
		// Plain text reaches here with outValue still null and is parsed as one value.
		if(outValue == null) {
			//是单值
			try {
				outValue = getSingleValueByType(valueType, value);
			} catch (NumberFormatException e) {
				// The NumberFormatException is rethrown as a plain Exception naming both type and
				// value, which is the form creatParameter and checkValues catch.
				throw new Exception("Input type(" + valueType + ") and value(" + value + ") do not match!");
			}
		}
		
		return outValue ;
	}
    
    /**
     * 根据输入的type,将input按照type相应的类型提取。例如type为Integer类型，将return值类型转换为Integer
     * @param valueType
     * @param value
     * @return 返回值value需要进行强制类型转换，如果是Integer，需要执行转换为integer再使用，否则自动转换致类型出错
     */
    
    private static Object getSingleValueByType(String valueType, String value) throws NumberFormatException{
    	
    	// An unknown type name falls through every branch below and returns null, not an
    	// exception.
    	if (valueType == null || valueType.isEmpty() || value == null) {
    		return null;
    	}
    	Object outValue = null;
    	//出现过浮点数，尤其整型，先转换为Double，再强转为整型
    	if(valueType.equals(ParaValueType.STRING.toString())) {
    		//字符串类型直接使用value
    		outValue = value ;
    	}else if(valueType.equals(ParaValueType.INTEGER.toString())) {
    		// Parsing through double accepts text like "3.7" or "1e3"; the cast truncates toward
    		// zero, so "3.7" gives 3 and "-3.7" gives -3, and numbers past the int range saturate
    		// at Integer.MAX_VALUE or MIN_VALUE.
    		int get = (int)Double.parseDouble(value);
    		//将value转换为Integer类型
    		outValue = get;
    	}else if (valueType.equals(ParaValueType.LONG.toString())) {
    		// Long values are parsed exactly when the text is a plain integer. Other text, such as
    		// "3.7", passes through double, which holds only 53 bits of mantissa.
    		long get = parseLongExact(value);
    		//将value转换为Long类型
    		outValue = get;
		}else if(valueType.equals(ParaValueType.REAL.toString())) {
    		//将value转换为Double类型
			double get = Double.parseDouble(value);
			outValue = get;
		}
    	
    	return outValue;
    }
    
    /**
     * Parses a plain integer exactly, e.g. "9007199254740993". Other text, such as "3.7", passes
     * through double, which holds only 53 bits of mantissa, and is cut to 3.
     */
    static long parseLongExact(String value) throws NumberFormatException {
    	// Long.parseLong rejects surrounding spaces, hence the trim; the double fallback truncates
    	// and saturates like the Integer branch.
    	try {
    		return Long.parseLong(value.trim());
    	} catch (NumberFormatException e) {
    		return (long)Double.parseDouble(value);
    	}
    }
    
    /*
     * 根据输入值中的类型，抽取单值的字符串，并根据type传出正确the right type
     * @param valueType 值类型
     * @param value 输入值（字符串）
     * @return 输出值。单值返回Integer,Long,Double,String；多值返回List，其中ArrayList的各项类型也为Integer,Long,Double,String
     * value的类型可能为String[]或者[Double,Double, 数字 Integer];
     * 可能含有数组[] 标识，需要去除
     * @throws Exception valueType类型不正确（valueType必须为[“String”、“Integer”、“Long”、“Double”（“Real”）]）
     */
    public static Object getValueByType(String valueType, Object value) throws Exception{
		
		Object outValue = null;
		if (valueType == null || value == null) {
			return outValue ;
		}
		
		// Lists and object arrays are converted item by item through this same overload, so nested
		// lists or bracketed strings inside them are handled too; one item is unwrapped, and an
		// empty input yields an empty list rather than null.
		if (value instanceof List) {
			List<Object> valueList = new CopyOnWriteArrayList<Object>();
			for (Object obj : (List<?>)value) {
				valueList.add(getValueByType(valueType, obj));
			}
			if (valueList.size() == 1) {
				outValue = valueList.get(0);
			} else {
				outValue = valueList;
			}
			
			return outValue;
		} else if (value.getClass().isArray()) {
			List<Object> valueList = new CopyOnWriteArrayList<Object>();
			for (Object obj : (Object[])value) {
				valueList.add(getValueByType(valueType, obj));
			}
			if (valueList.size() == 1) {
				outValue = valueList.get(0);
			} else {
				outValue = valueList;
			}
			
			return outValue;
		}
		
		// Strings go through the text overload so bracket syntax is honoured; other objects use
		// toString, so a Double 2.0 with the Integer type becomes "2.0" and then 2.
		if (value instanceof String) {
			//可能需要解析字符串
			outValue = getValueByType(valueType, (String)value);
		} else {
			//单值，且value不是数组、List
			try {
				//input值不是String类型，直接提取
				outValue = getSingleValueByType(valueType, value.toString());
			} catch (Exception e) {
				
				throw new Exception("Input type(" + valueType + ") and value(" + value + ") do not match!");
			}
		}
		
		return outValue;
	}
    
    /**
     * 检查参数值是否满足属性或者规则的要求。
     * @param paraValueMap 参数、参数值集合，key：parameter,values:value
     * @return 检查结果，true代表合格
     */
	public static boolean checkValues(Map<Parameter, Object> paraValueMap) {
        // A null or empty map counts as a failure rather than passing vacuously.
        if (paraValueMap == null || paraValueMap.isEmpty()) {
        	return false;
        }
        boolean pass = true;
        // The loop continues after a failure so every bad entry gets logged; pass only ever moves
        // from true to false.
        for(Map.Entry<Parameter, Object> entry:paraValueMap.entrySet()){  
        	Parameter para = entry.getKey();
            Object input = null;
            //获取参数值类型
            ParaValueType paraType = para.getType();
            //检查输入参数值
            
    		try {
				/**
				 * 方法getValueByType返回值类型不确定，需要接收Object类型，然后强转为特定的类型
				 * 如果Object f的类型为Integer，根据自动转型规则，即使将其赋值为int、short等类型时也需要强转实现，否则类型出错
				 * 为了避免类型转换，直接用Object类型去接收
				 */
    			input = getValueByType(paraType.toString(), entry.getValue());
			} catch (Exception e) {
				// A conversion failure is only logged and leaves input null, which the check below
				// turns into a failed entry.
				NmrLog4j.log().error(e.getMessage()) ;
			}
    		if(null == input){
    			pass = false;
    			NMRLog.error(Messages.ConvertNull);
    			continue;
    		}
    		
            // Validity is decided by the parameter's own checkValue on the converted value; MIN
            // and MAX are read only to build the log message.
            if (!para.checkValue(input)) {
            	pass = false;
            	String max = para.getAttribute(ParaAttributes.MAX.toString());
				String min = para.getAttribute(ParaAttributes.MIN.toString());
				// The plain message is bound with two arguments when either bound is missing, and
				// the min/max message with four when both exist.
				if ( null == max || null == min) {
					NMRLog.error(NLS.bind(Messages.InputInvalid, para.getName(), input.toString()));
				} else {
					NMRLog.error(NLS.bind(Messages.InputInvalidMaxMin,
							new Object[] { para.getName(), 
							input.toString(), min, max }));
				}
            }
        }
        
        return pass;
    }
}
