package com.solrotra.nmr.consolecomm.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to hold string parameters.
 *
 */
public class ParameterString extends Parameter {

    /**
     * Keep fixed; changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 20160201L;

    /** The data type. It is "string". */
    protected final ParaValueType type = ParaValueType.STRING;

    /**
     * Create the instance by the given parameter name and string value.
     * A null value is replaced by an empty string.
     * 
     * @param name
     *            the parameter name.
     * @param value
     *            the parameter value.
     * @param attributes
     *            the parameter attributes, such as unit.
     * @param rules
     *            the rules used to check the parameter value.
     * @param trigger
     *            the parameter trigger.
     */
    public ParameterString(String name, String value,
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            // Null is replaced with an empty string, so getSingleValue returns a string rather
            // than null.
            super.setValue(new String(""));
        }
    }

    /**
     * Create the instance by the given parameter name and string list.
     * A null value is replaced by an empty string.
     * 
     * @param name
     *            the parameter name.
     * @param value
     *            the parameter value.
     * @param attributes
     *            the parameter attributes, such as unit.
     * @param rules
     *            the rules used to check the parameter value.
     * @param trigger
     *            the parameter trigger.
     */
    public ParameterString(String name, List<String> value,
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            // A null list becomes a single empty string, not an empty list, so getArrayValue
            // returns null.
            super.setValue(new String(""));
        }
    }
    
    /**
     * Return the parameter value as a string list.
     * Elements that are not strings are skipped.
     * 
     * @return String list, or null if the value is not a list.
     */
    @Override
    public List<String> getArrayValue() {
        Object value = super.getValue();
        List<String> outValue = null;
        if(value instanceof List){
            try{
                List<?> listValue = (List<?>)value;
                outValue = new CopyOnWriteArrayList<String>();
                for(Object obj : listValue) {
                    // Non-string elements are dropped rather than converted, so a list holding 1
                    // and "a" returns only "a".
                    if(obj instanceof String) {
                        outValue.add((String)obj);
                    }
                }
            }catch(Exception e){
                outValue = null;  
            }
        }
        return outValue;
    }

    /**
     * Return its parameter type.
     * 
     * @return ParaValueType
     */
    @Override
    public ParaValueType getType() {
        return type;
    }

    /**
     * Check that the value is a string and not an array.
     * 
     * @return true if the value is a string.
     */
    @Override
    protected boolean checkSingleValue(Object value) {
        if (value == null || value.getClass().isArray()) {
            return false;
        }
        // There is no range check for strings; any String passes.
        if (!(value instanceof String)) {
            return false;
        }
        return true;
    }

    /**
     * Return the parameter value as a single string.
     * 
     * @return the string value, or null if the value is not a string.
     */
    @Override
    public String getSingleValue() {
        Object value = super.getValue();
        if(value instanceof String) {
            return (String)value;
        }
        return null;
    }

    /**
     * Local method used to turn single value to string.
     */
    @Override
    protected String getSingleStringValue(Object value) {
        // Unlike the numeric classes, any object is rendered with toString; a null value throws
        // NullPointerException.
        return value.toString();
    }

}
