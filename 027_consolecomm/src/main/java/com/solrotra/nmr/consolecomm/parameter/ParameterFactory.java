package com.solrotra.nmr.consolecomm.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is the factory to create parameter objects. The method
 * "creatParameter" should be used to create a parameter object.
 *
 */
public class ParameterFactory {
    
    /**
     * Creat a parameter with the given parameter type, name and value.
     * The value type means the parameter type. It can be "string",
     * "int", ect.
     * 
     * @param type the parameter value type.
     * @param name the parameter name.
     * @param value the parameter value, it is a string. A value enclosed
     *              in "[" and "]" is treated as a comma separated list.
     * @param attributes the parameter attributes.
     * @param rules the rules used to check the parameter value.
     * @param trigger the parameter trigger.
     * @return Parameter, or null if the type or name is null or the type
     *         is not supported.
     */
    public static Parameter creatParameter(String type, String name, 
            String value, LinkedHashMap<String, String> attributes, 
            List<String> rules, String trigger) {
        if(type == null || name == null) {
            return null;
        }
        Object objValue = null;
        // A mismatch, even one bad element of a bracketed list, is swallowed here: objValue
        // becomes null and the constructor's default is used, so the caller sees no error.
        try {
            objValue = getValueByType(type, value);
        } catch(Exception e) {
            objValue = null;
        }
        // Matching is exact and case-sensitive against the enum's toString; a type matching none
        // of them returns null.
        if(type.equals(ParaValueType.STRING.toString())){
            if(objValue instanceof List) {
                return new ParameterString(name, (List<String>)objValue, 
                        attributes, rules, trigger);  
            }else{
                return new ParameterString(name, (String)objValue, 
                        attributes, rules, trigger);
            }
        }else if(type.equals(ParaValueType.INTEGER.toString())){
            if(objValue instanceof List) {
                return new ParameterInt(name, (List<Integer>)objValue, 
                        attributes, rules, trigger);  
            }else{
                return new ParameterInt(name, (Integer)objValue, 
                        attributes, rules, trigger);
            }
        }else if(type.equals(ParaValueType.LONG.toString())){
            if(objValue instanceof List) {
                return new ParameterLong(name, (List<Long>)objValue, 
                        attributes, rules, trigger);  
            }else{
                return new ParameterLong(name, (Long)objValue, 
                        attributes, rules, trigger);
            }
        }else if(type.equals(ParaValueType.REAL.toString())){
            if(objValue instanceof List) {
                return new ParameterDouble(name, (List<Double>)objValue, 
                        attributes, rules, trigger);  
            }else{
                return new ParameterDouble(name, (Double)objValue, 
                        attributes, rules, trigger);
            }
        }else if(type.equals(ParaValueType.BOOL.toString())) {
            if(objValue instanceof List) {
                return new ParameterBoolean(name, (List<Boolean>)objValue, 
                        attributes, rules, trigger);  
            }else{
                return new ParameterBoolean(name, (Boolean)objValue, 
                        attributes, rules, trigger);
            }
        }
        return null;
    }
    
    /**
     * Return an object according the input type and string value.
     * In most cases, as JAVA does not support overloading generic types, 
     * the caller must use the code "(Long)getValueByType(type, value)" 
     * to obtain a long value such that it can assign to a long variable. 
     * 
     * @param type the input string type, such as "string", "int", "long",
     * "real" or "bool".
     * @param value the input string value.
     * @return values with different types, a list of them if the value is
     * enclosed in "[" and "]", or null if the type is not supported.
     * @throws Exception if the value does not match the type.
     */
    public static Object getValueByType(String type, String value) throws Exception {
        Object outValue = null;
        // A null value returns null without an exception, so creatParameter passes null on to the
        // constructor.
        if(type == null || value == null) {
            return outValue;
        }else if(value.startsWith("[") && value.endsWith("]")) {
            List<Object> outValueList = new CopyOnWriteArrayList<Object>();
            // Elements are not trimmed. "[1, 2]" gives 1 and 2 for numbers, since
            // Double.parseDouble ignores spaces, but " 2" for strings and false for " true". "[]"
            // yields an empty list.
            String subValue = value.substring(1, value.length()-1);
            if(subValue.isEmpty()) {
                return outValueList;
            }
            String[] strValueList = subValue.split(",");
            for(String strValue : strValueList) {
                // One failing element throws out of the whole call; "[[1]]" recurses into a nested
                // list.
                outValueList.add(getValueByType(type, strValue));
            }
            return outValueList;
        }
        try{
            if(type.equals(ParaValueType.STRING.toString())){
                outValue = value;
            }else if(type.equals(ParaValueType.INTEGER.toString())){
                // Parsing through double turns "3.7" into 3, "-3.7" into -3 and "1e3" into 1000;
                // out-of-range values saturate at the int limits and "NaN" becomes 0.
                outValue = (int)Double.parseDouble(value);
            }else if(type.equals(ParaValueType.LONG.toString())){
                // Plain integers parse exactly; other forms go through double, where integers
                // above 2^53 lose digits.
                try {
                    outValue = Long.parseLong(value.trim());
                } catch(NumberFormatException e) {
                    outValue = (long)Double.parseDouble(value);
                }
            }else if(type.equals(ParaValueType.REAL.toString())){
                outValue = Double.parseDouble(value);
            }else if(type.equals(ParaValueType.BOOL.toString())) {
                // Never throws; anything but "true", in any letter case, is false.
                outValue = Boolean.parseBoolean(value);
            }
        } catch(Exception e) {
            throw new Exception("Input type(" + type + ") and value(" + 
                    value + ") " + "do not match!");
        }
        return outValue;
    }
}
