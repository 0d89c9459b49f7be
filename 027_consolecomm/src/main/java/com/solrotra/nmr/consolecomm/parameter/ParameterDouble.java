/*
 * Real-valued parameter holding a Double or a List of Doubles. Element checks require Double
 * instances that lie within the inclusive MIN and MAX attributes, and printing uses the DIGITS
 * attribute for a fixed number of decimals. A null value falls back to 0.0 after the super
 * constructor, while a refused non-null value leaves the value unset.
 */
package com.solrotra.nmr.consolecomm.parameter;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterDouble extends Parameter {
    // 版本号
    private static final long serialVersionUID = 20160201L;
    // 参数的真实类型
    protected final ParaValueType type = ParaValueType.REAL;

    /**
     * 初始化双精度类型参数,参数的值是双精度类型
     *
     * @param name
     * @param value
     * @param attributes
     * @param rules
     * @param trigger
     */
    public ParameterDouble(String name, Double value, LinkedHashMap<String, String> attributes, List<String> rules,
                           String trigger) {
        // With a max attribute of "10", a value of 12.0 is refused by the super constructor and
        // the value stays null, because the fallback applies only to null.
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            super.setValue(new Double(0D));
        }
    }

    /**
     * 初始化双精度类型参数,参数的值是双精度数组
     *
     * @param name
     * @param value
     * @param attributes
     * @param rules
     * @param trigger
     */
    public ParameterDouble(String name, List<Double> value, LinkedHashMap<String, String> attributes,
                           List<String> rules, String trigger) {
        super(name, value, attributes, rules, trigger);
        if (value == null) {
            // A null list becomes a scalar 0.0, not an empty list.
            super.setValue(new Double(0D));
        }
    }

    /**
     * 获取参数的类型
     */
    @Override
    public ParaValueType getType() {
        return type;
    }

    /**
     * 检查单个参数值
     */
    @Override
    protected boolean checkSingleValue(Object value) {
        // Boxed Integer or Long values are refused, e.g. Integer 5 fails while Double 5.0 is then
        // checked against the bounds.
        if (!(value instanceof Double)) {
            return false;
        }
        if (!super.checkRealValue((Double) value)) {
            return false;
        }
        return true;
    }

    @Override
    public Double getSingleValue() {
        Object value = super.getValue();
        if (value instanceof Double) {
            return (Double) value;
        } else {
            return null;
        }
    }

    @Override
    public List<Double> getArrayValue() {
        // Builds a new list that keeps only Double elements; a scalar value gives null.
        Object value = super.getValue();
        List<Double> outValue = null;
        if (value instanceof List) {
            try {
                List listValue = (List) value;
                outValue = new CopyOnWriteArrayList<Double>();
                Iterator it = listValue.iterator();
                Object dValue;
                while (it.hasNext()) {
                    dValue = it.next();
                    if (dValue instanceof Double) {
                        outValue.add((Double) dValue);
                    }
                }
                return outValue;
            } catch (Exception e) {
                outValue = null;
            }
        }
        return outValue;
    }

    @Override
    protected String getSingleStringValue(Object value) {
        if (!(value instanceof Double)) {
            return "";
        }
        // Two decimals by default when no DIGITS attribute is present.
        int digits = 2;
        Map<String, String> attributes = this.getAttributes();
        if (attributes.containsKey(ParaAttributes.DIGITS.toString())) {
            String strDigitsValue = attributes.get(ParaAttributes.DIGITS.toString());
            try {
                // The attribute is parsed as a double and truncated, so "3.7" gives 3, while text
                // that cannot be parsed keeps the default of 2.
                digits = (int) Double.parseDouble(strDigitsValue);
            } catch (Exception e) {
            }
        }
        // Minimum and maximum fraction digits are equal, which fixes the count: with 2 digits,
        // 3.14159 gives "3.14" and 5.0 gives "5.00". Grouping is off, so 12345.6 gives "12345.60".
        // The default locale picks the decimal separator, and DecimalFormat rounds half-even, so
        // 0.125 gives "0.12".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(digits);
        decimalFormat.setMinimumFractionDigits(digits);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(value);
    }

}
