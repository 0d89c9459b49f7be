/*
 * Abstract base for a typed parameter whose value is either a single object or a List of them,
 * with subclasses deciding which element types are legal and how one element prints. setValue goes
 * through checkValue, which sends each list element, or the lone value, to checkSingleValue, so a
 * refused value leaves the old one in place. Unit, min, max and digits are read from the inherited
 * attribute map on every call, and getStandardUnitedValue uses the unit to scale numbers into the
 * standard unit. Rules and the trigger are kept as text and joined into boolean expression strings
 * that start with "true".
 */
package com.solrotra.nmr.consolecomm.parameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个参数
 *
 *
 */

public abstract class Parameter extends NmrData {
    /**
     * Stays null until a value passes checkValue; a List here marks an array parameter for
     * IsArray.
     */
    private Object            value        = null;                          // 参数的值
    private List<String>      rules        = new CopyOnWriteArrayList<String>();   // 参数约束规则
    private String            trigger      = "";                            // 触发器

    /**
     * Attributes are set before the value so that min and max bounds already apply when the first
     * value is checked. setValue runs the subclass's checkSingleValue before the subclass's own
     * field initializers, so overrides may use only inherited state. Null arguments keep the
     * defaults, and a value that fails the check leaves the value null.
     */
    public Parameter(String name, Object value, LinkedHashMap<String, String> attributes, List<String> rules, String trigger) {
        super(name);
        if (attributes != null) {
            setAttributes(attributes);
        }
        if (rules != null) {
            setRules(rules);
        }
        if (trigger != null) {
            setTrigger(trigger);
        }
        if (value != null) {
            setValue(value);
        }
    }



    /**
     * 获取参数值的类型
     *
     * @return
     */
    public abstract ParaValueType getType();

    /**
     * 获取参数的约束规则
     *
     * @return
     */
    public List<String> getRules() {
        // Returns the live list, so removing or adding entries here changes what getRuleStrings
        // builds.
        return rules;

    }

    /**
     * 获取参数的所有约束规则字串
     *
     * @return
     */
    public String getRuleStrings() {

        // Blank or null rules are skipped, e.g. ["a>0", "", "b<5"] gives "true && (a>0)&& (b<5)";
        // with no rules the result is just "true ".
        StringBuffer sb = new StringBuffer("true ");
        for (String rule : rules) {
            if (rule == null || rule.trim().length() <= 0) {
                continue;
            }
            sb.append("&& (").append(rule).append(")");
        }
        return sb.toString();
    }

    /**
     * 获取参数的所有触发器字串
     *
     * @return
     */
    public String getTriggerStrings() {
        // A trigger "x>1" gives "true && (x>1)"; a blank or null trigger gives "true ".
        StringBuffer sb = new StringBuffer("true ");
        if (trigger != null && trigger.trim().length() > 0) {
            sb.append("&& (").append(trigger).append(")");
        }
        return sb.toString();
    }

    /**
     * 获取参数设置的触发器
     *
     * @return
     */
    public String getTrigger() {
        return trigger;
    }

    /**
     * 获取参数的 单位
     *
     * @return
     */
    public ParaUnit getUnit() {
        // A missing or unrecognised unit string falls back to STD, so scaling is skipped.
        Map<String, String> attributes = this.getAttributes();
        if (attributes.containsKey(ParaAttributes.UNIT.toString())) {
            String strUnit = attributes.get(ParaAttributes.UNIT.toString());
            ParaUnit unit = ParaUnit.getParaUnit(strUnit);
            if (unit != null) {
                return unit;
            }
        }
        return ParaUnit.STD;
    }

    /**
     * 获取参数的值
     *
     * @return
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * 获取单条数值
     *
     * @return
     */
    public abstract Object getSingleValue();

    /**
     * 获取多个数值
     *
     * @return
     */
    public abstract Object getArrayValue();

    /**
     * 获取标准单位的值
     *
     * @return
     */
    public Object getStandardUnitedValue() {
        ParaUnit unit = this.getUnit();
        // 单位是标准单位
        if (unit == ParaUnit.STD) {
            // The stored object is returned as is, including a List.
            return this.value;
        }

        // 非标准单位,转换前需要知道转换系数,如果取不到默认设置为1
        double factor = 1D;
        // E.g. unit K with value 2.5 gives 2500.0, and unit u with Integer 40 gives 4.0E-5 as a
        // Double; STD never reaches this point.
        if (unit == ParaUnit.M) {
            factor = 1000000D;
        } else if (unit == ParaUnit.K) {
            factor = 1000D;
        } else if (unit == ParaUnit.m) {
            factor = 1D / 1000D;
        } else if (unit == ParaUnit.u) {
            factor = 1D / 1000000D;
        } else if (unit == ParaUnit.n) {
            factor = 1D / 1000000000D;
        }

        // 转换为数值类型,如果转换失败就直接返回不转换
        if (IsArray()) {
            // Lists are scaled element by element into a new list, leaving the stored list
            // unchanged.
            return getArrayUnitedValue(factor, this.value);
        } else {

            return getSingleUnitedValue(factor, this.value);
        }
    }

    /**
     * 仅仅将值转化为标准单位的值
     *
     * @param factor
     * @param realValue
     * @return
     */
    private Object getSingleUnitedValue(double factor, Object realValue) {
        // Integer and Long results become Double because they are multiplied by a double; any
        // other type, such as a String, passes through unchanged.
        Object stdValue = realValue;
        if (stdValue instanceof Integer) {
            stdValue = ((Integer) stdValue) * factor;
        } else if (stdValue instanceof Long) {
            stdValue = ((Long) stdValue) * factor;
        } else if (stdValue instanceof Double) {
            stdValue = ((Double) stdValue) * factor;
        }
        return stdValue;
    }

    private Object getArrayUnitedValue(double factor, Object realValue) {
        // Returns null for a non-list, but getStandardUnitedValue calls this only after IsArray
        // has confirmed a List.
        if (realValue instanceof List) {
            List listValue = (List) realValue;
            Object dValue;
            List outListValue = new CopyOnWriteArrayList();
            Iterator it = listValue.iterator();
            while (it.hasNext()) {
                dValue = it.next();
                outListValue.add(getSingleUnitedValue(factor, dValue));
            }
            return outListValue;
        }
        return null;

    }

    /**
     * 获取值得字符形式 将数值转换为字符串
     *
     * @return
     */
    public String getStringValue() {
        // A null value prints as an empty string rather than "null".
        if (value == null) {
            return "";
        }
        if (value instanceof List) {
            String outStr = "";
            List listValue = (List) value;
            Iterator it = listValue.iterator();
            while (it.hasNext()) {
                outStr += getSingleStringValue(it.next());
                outStr += ",";
            }
            // Drops the trailing comma left by the loop.
            if (outStr.length() > 0) {
                outStr = outStr.substring(0, outStr.length() - 1);
            }
            // Brackets appear only with two or more elements: with 2 digits, [1.0, 2.5] gives
            // "[1.00,2.50]", [2.0] gives "2.00", and an empty list gives "".
            if (listValue.size() > 1) {
                outStr = "[" + outStr + "]";
            }
            return outStr;
        } else {
            return getSingleStringValue(value);
        }

    }

    /**
     * 获取值得字符串
     *
     * @param value
     * @return
     */
    protected abstract String getSingleStringValue(Object value);

    /**
     * 去除制定编号的约束规则
     *
     * @param i
     * @return
     */
    public boolean removeRule(int i) {
        // Removes by position; an index out of range throws inside, which is caught, so the list
        // stays unchanged and false is returned.
        try {
            rules.remove(i);
        } catch (Exception e) {
            return false;
        }
        return true;

    }


    /**
     * 设置参数的约束规则
     *
     * @param rules
     * @return
     */
    private Parameter setRules(List<String> rules) {
        // Stores the caller's list itself, replacing the default CopyOnWriteArrayList.
        this.rules = rules;
        return this;
    }

    /**
     * 设置参数的触发器
     *
     * @param trigger
     * @return
     */
    private Parameter setTrigger(String trigger) {
        this.trigger = trigger;
        return this;
    }

    /**
     * 设置参数的值
     *
     * @param value
     * @return
     */
    public boolean setValue(Object value) {
        // A refused value returns false and keeps the previous value.
        if (!checkValue(value)) {
            return false;
        }
        this.value = value;
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // E.g. "[ParameterDouble]freq {\n\ttype : real; value : 1.50; \n}\n" for a double
        // parameter named freq holding 1.5.
        sb.append("[").append(this.getClass().getSimpleName()).append("]");
        sb.append(this.getName());
        sb.append(" {\n");
        sb.append("\ttype : ").append(this.getType()).append("; ");
        sb.append("value : ").append(this.getStringValue()).append("; \n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * 判断是否是数组
     *
     * @return
     */
    public boolean IsArray() {
        if (value instanceof List) {
            return true;
        }
        return false;
    }

    /**
     * 检查参数的取值
     */
    public boolean checkValue(Object value) {
        // Null is always refused; lists are checked element by element, anything else as one
        // value.
        if (value == null) {
            return false;
        }
        if (value instanceof List) {
            return checkArrayValue(value);
        } else {
            return checkSingleValue(value);
        }

    }

    /**
     * 单个值得检查
     * @param value
     * @return
     */
    protected abstract boolean checkSingleValue(Object value);

    /**
     * 数组值得检查
     *
     * @param value
     * @return
     */
    protected boolean checkArrayValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof List) {
            // An empty list counts as valid; once one element fails, the && short-circuit skips
            // checkSingleValue for the rest.
            boolean isValied = true;
            List arrayValue = (List<Object>) value;
            for (Object oneValue : arrayValue) {
                isValied = isValied && checkSingleValue(oneValue);
            }
            return isValied;
        } else {
            return false;
        }
    }

    /**
     * 数值型的检查
     *
     * @param doubleValue
     * @return
     */
    protected boolean checkRealValue(double doubleValue) {
        // Both bounds are inclusive: with min "0" and max "100", -1 fails and 100 passes; a bound
        // that cannot be parsed throws and is caught, so the value is refused.
        try {
            Map<String, String> attributes = this.getAttributes();
            if (attributes.containsKey(ParaAttributes.MIN.toString())) {
                String strMin = attributes.get(ParaAttributes.MIN.toString());
                double doubleMin = Double.parseDouble(strMin);
                if (doubleValue < doubleMin) {
                    return false;
                }
            }
            if (attributes.containsKey(ParaAttributes.MAX.toString())) {
                String strMax = attributes.get(ParaAttributes.MAX.toString());
                double doubleMax = Double.parseDouble(strMax);
                if (doubleValue > doubleMax) {
                    return false;
                }

            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 克隆一个对象
     *
     * @return
     */
    public Parameter clone() {
        try {
            // Returns null when the serialization copy fails.
            return (Parameter) serialClone(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 通过序列化复制一个对象
     *
     * @param obj
     * @return
     */
    protected Object serialClone(Object obj) {
        // A deep copy made by writing the whole object graph to bytes and reading it back; any
        // value or list element that is not Serializable makes writeObject throw, and null is
        // returned. The copy keeps the same name because deserialization does not run NmrData's
        // field initializers, so the name counter is not advanced.
        ObjectOutputStream oo = null;
        ObjectInputStream oi = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            // ByteArrayInputStream将字节数组转换为输入流，这样ObjectInputStream才可以对其反序列化
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            oi = new ObjectInputStream(bi);
            // 返回新的对象
            return (oi.readObject());
        } catch (Exception e) {
            System.out.print(e.getMessage());
            return null;
        } finally {
            // Both streams are closed in finally, whether the copy succeeded or not.
            if (oi != null)
            {
                try {
                    oi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oo != null)
            {
                try {
                    oo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
