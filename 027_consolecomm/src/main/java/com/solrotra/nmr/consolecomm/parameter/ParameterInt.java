package com.solrotra.nmr.consolecomm.parameter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to hold integer parameters.
 *
 */
public class ParameterInt extends Parameter {
    
    /**
     * Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 20160201L;
    
    /** The data type. It is "integer". */
    protected final ParaValueType type = ParaValueType.INTEGER;
    
    /**
     * Create the instance by the given parameter name and integer value.
     * A null value is replaced by 0.
     * 
     * @param name the parameter name.
     * @param value the parameter value.
     * @param attributes the parameter attributes, such as unit.
     * @param rules the constraints of check the value.
     * @param trigger the parameter trigger.
     */
    public ParameterInt(String name, Integer value, 
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        // Null becomes Integer 0, so getSingleValue returns 0 rather than null.
        if(value == null) {
            super.setValue(new Integer(0));
        }
    }    

    /**
     * Create the instance by the given parameter name and integer list.
     * A null value is replaced by 0.
     *
     * @param name the parameter name.
     * @param value the parameter value.
     * @param attributes the parameter attributes.
     * @param rules the constraints of checking the value.
     * @param trigger the parameter trigger.
     */
    public ParameterInt(String name, List<Integer> value, 
            LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        // A null list becomes the single Integer 0, not an empty list, so getArrayValue then
        // returns null and getSingleValue returns 0.
        if(value == null) {
            super.setValue(new Integer(0));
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
     * Return the parameter value as a single integer.
     * @return the integer value, or null if the value is not an integer.
     */
    @Override
    public Integer getSingleValue() {
        Object value = super.getValue();
        // Returns null when the value is a list, even a one-element list.
        if(value instanceof Integer) {
            return (Integer)value;
        }
        return null;
    }
    
    /**
     * Return the parameter value as an integer list.
     * Elements that are not integers are skipped.
     * 
     * @return Integer list, or null if the value is not a list.
     */
    @Override
    public List<Integer> getArrayValue() {
        Object value = super.getValue();
        List<Integer> outValue = null;
        if(value instanceof List){
            try{
                List<?> listValue = (List<?>)value;
                // Builds a new list on every call; changes to it do not reach the stored value.
                outValue = new CopyOnWriteArrayList<Integer>();
                for(Object obj : listValue) {
                    // Null, Long or nested-list elements are dropped, so indices can shift against
                    // the stored list.
                    if(obj instanceof Integer) {
                        outValue.add((Integer)obj);
                    }
                }
            }catch(Exception e){
                outValue = null;  
            }
        }
        return outValue;
    }
    
    /**
     * Check that the value is an integer passing the real value check. 
     */
    @Override
    protected boolean checkSingleValue(Object value) {
        // Null fails here; only Integer passes, not Long or Double, and the range check runs on
        // its double form.
        if(!(value instanceof Integer)) {
            return false;
        }else if(!super.checkRealValue(((Integer)value).doubleValue())) {
            return false;
        }
        return true;
    }
    
    /**
     * Local method used to turn single value to string.
     */
    @Override
    protected String getSingleStringValue(Object value) {
        // Any other type renders as an empty string.
        if(value instanceof Integer) {
            return value.toString();
        }
        return "";
    }
}
