/*
 * Boolean parameter whose value is a Boolean or a List of Booleans. Each constructor passes the
 * value through Parameter's checks and then falls back to a single false when null was given, so
 * the list constructor also ends with a scalar false on null. getSingleValue and getArrayValue
 * each return null when the stored value has the other shape.
 */
package com.solrotra.nmr.consolecomm.parameter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterBoolean extends Parameter {
    // 版本号
    private static final long serialVersionUID = 20160201L;
    // 参数的真实类型
    protected final ParaValueType type = ParaValueType.BOOL;

    /**
     * 初始化参数的值为true/false, 值为空时设为false
     *
     * @param name
     * @param value
     * @param attributes
     * @param rules
     * @param trigger
     */
    public ParameterBoolean(String name, Boolean value, LinkedHashMap<String, String> attributes, List<String> rules,
                            String trigger) {
        // The fallback applies only to a null argument; a non-null value that is refused leaves
        // the value null.
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            super.setValue(new Boolean("false"));
        }
    }

    /**
     * 初始化参数的值,是一个数组,数组内部的值取值为true/false, 值为空时设为false
     *
     * @param name
     * @param value
     * @param attributes
     * @param rules
     * @param trigger
     */
    public ParameterBoolean(String name, List<Boolean> value, LinkedHashMap<String, String> attributes,
                            List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            // A null list becomes a scalar Boolean false, not a list, so IsArray reports false
            // afterwards.
            super.setValue(new Boolean("false"));
        }
    }

    /**
     * 获取参数的实际类型
     */
    @Override
    public ParaValueType getType() {
        return type;
    }

    /**
     * 获取布尔值
     */
    @Override
    public Boolean getSingleValue() {
        // Returns null when the value is a List, so array parameters must be read with
        // getArrayValue.
        Object value = super.getValue();
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return null;
        }
    }

    /**
     * 获取布尔值数组
     */
    @Override
    public List<Boolean> getArrayValue() {
        // Builds a new list that keeps only Boolean elements; a scalar value gives null.
        Object value = super.getValue();
        List<Boolean> outValue = null;
        if (value instanceof List) {
            try {
                List listValue = (List) value;
                outValue = new CopyOnWriteArrayList<Boolean>();
                Iterator it = listValue.iterator();
                Object dValue;
                while (it.hasNext()) {
                    dValue = it.next();
                    if (dValue instanceof Boolean) {
                        outValue.add((Boolean) dValue);
                    }
                }
                return outValue;
            } catch (Exception e) {
                outValue = null;
            }
        }
        return outValue;
    }

    /**
     * 检查布尔值的值
     */
    @Override
    protected boolean checkSingleValue(Object value) {
        // Only Boolean instances pass, so in a list every element must be a Boolean and a null
        // element fails the whole list.
        if (value == null || value.getClass().isArray()) {
            return false;
        }
        if (value instanceof Boolean) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取字符的值
     */
    @Override
    protected String getSingleStringValue(Object value) {
        // Gives "true" or "false", and an empty string for anything else.
        if (value instanceof Boolean) {
            return String.valueOf(value);
        } else {
            return "";
        }
    }

}
