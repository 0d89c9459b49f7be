package com.solrotra.nmr.consolecomm.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to hold long parameters.
 *
 */
public class ParameterLong extends Parameter {
    
    /**
     * Keep fixed so previously serialized instances still load.
     */
    private static final long serialVersionUID = 20160201L;

    /** The data type. It is "long". */
    protected final ParaValueType type = ParaValueType.LONG;
    
    /**
     * Create the instance by the given parameter name and long value.
     * A null value is replaced by 0.
     * 
     * @param name the parameter name.
     * @param value the parameter value.
     * @param attributes the parameter attributes, such as unit.
     * @param rules the constraints of check the value.
     * @param trigger the parameter trigger.
     */
    public ParameterLong(String name, Long value, 
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        // Null becomes Long 0, so getSingleValue returns 0 rather than null.
        if(value == null) {
            super.setValue(new Long(0));
        }
    }

    /**
     * Create the instance by the given parameter name and long list.
     * A null value is replaced by 0.
     *
     * @param name the parameter name.
     * @param value the parameter value.
     * @param attributes the parameter attributes.
     * @param rules the constraints of checking the value.
     * @param trigger the parameter trigger.
     */
    public ParameterLong(String name, List<Long> value, 
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        // A null list is replaced by the single Long 0, not an empty list; getArrayValue then
        // returns null.
        if(value == null) {
            super.setValue(new Long(0));
        }
    }

    /**
     * Return its parameter type.
     * @return ParaValueType 
     */
    @Override
    public ParaValueType getType(){
        return type;
    }

    /**
     * Check that the value is a long passing the real value check. 
     */
    @Override
    protected boolean checkSingleValue(Object value) {
        // Requires an exact Long; an Integer such as 5 fails even though its value fits. The range
        // check uses the double form, so longs above 2^53 are compared approximately.
        if(!(value instanceof Long)) {
            return false;
        }else if(!super.checkRealValue(((Long)value).doubleValue())) {
            return false;
        }
        return true;
    }
    
    /**
     * Return the parameter value as a single long.
     * @return the long value, or null if the value is not a long.
     */
    @Override
    public Long getSingleValue() {
        Object value = super.getValue();
        // A list value, even of one element, gives null.
        if(value instanceof Long) {
            return (Long)value;
        }
        return null;
    }
    
    /**
     * Local method used to turn single value to string.
     */
    @Override
    protected String getSingleStringValue(Object value) {
        if(value instanceof Long) {
            return value.toString();
        }
        return "";
    }
    
    /**
     * Return the parameter value as a long list.
     * Elements that are not longs are skipped.
     * 
     * @return Long list, or null if the value is not a list.
     */
    @Override
    public List<Long> getArrayValue() {
        Object value = super.getValue();
        List<Long> outValue = null;
        if(value instanceof List){
            try{
                List<?> listValue = (List<?>)value;
                // A fresh list is built on each call.
                outValue = new CopyOnWriteArrayList<Long>();
                for(Object obj : listValue) {
                    // Integer elements are dropped, not widened, so a list holding 1 and 2L
                    // returns only 2.
                    if(obj instanceof Long) {
                        outValue.add((Long)obj);
                    }
                }
            }catch(Exception e){
                outValue = null;  
            }
        }
        return outValue;
    }
}
