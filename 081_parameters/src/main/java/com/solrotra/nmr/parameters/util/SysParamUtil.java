package com.solrotra.nmr.parameters.util;

import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;

import java.util.Map;

/**
 * This a general tool for system parameters.
 *
 */
public class SysParamUtil {

    /**
     * returns text tip on specified system parameter.
     *
     * @param param
     * @return the tip of specified system parameter
     */
    public static String getToolTipText(Parameter param) {
        // A tip is built only when both max and min exist. A null param gives an empty string.
        if (checkAttributes(param, "max") && checkAttributes(param, "min")) {
            Map<String, String> attributes = param.getAttributes();
            StringBuffer toolTip = new StringBuffer();
            // For example, max "100" and min "0" give "max: 100\nmin: 0\ntype: " followed by the
            // type's string form.
            toolTip.append("max: ");
            toolTip.append(attributes.get("max"));
            toolTip.append("\n");
            toolTip.append("min: ");
            toolTip.append(attributes.get("min"));
            toolTip.append("\n");
            toolTip.append("type: ");
            toolTip.append(param.getType());
            return toolTip.toString();
        } else {
            return "";
        }
    }

    /**
     * checks whether the parameter has the named attribute.
     *
     * @param param
     * @param attributeName
     * @return true if is attribute is exists, false otherwise
     */
    public static boolean checkAttributes(Parameter param, String attributeName) {
        if (param == null) {
            return false;
        }
        if (param.getAttributes() == null) {
            return false;
        }
        // Only presence is tested, so a key mapped to null still counts.
        if (param.getAttributes().containsKey(attributeName)) {
            return true;
        }
        return false;
    }

    /**
     * verifies system parameter.
     *
     *
     * @param input
     * @param type
     * @param max
     * @param min
     * @return true if the representation is vaild, false otherwise
     */
    public static boolean vertifyParam(String input, ParaValueType type, Double max, Double min) {
        try {
            double value;
            if (type == ParaValueType.INTEGER) {
                // Integer parsing rejects "1.5" and values beyond int range. A LONG is widened to
                // double, so values above 2^53 are rounded before the bound checks.
                value = Integer.valueOf(input).intValue();
            } else if (type == ParaValueType.REAL) {
                value = Double.valueOf(input).doubleValue();
            } else if (type == ParaValueType.LONG) {
                value = Long.valueOf(input).longValue();
            } else {
                // STRING and any other type never pass.
                return false;
            }
            // The negated tests make NaN fail. Both bounds are inclusive, and null bounds throw.
            if (!(value >= min.doubleValue())) {
                return false;
            }
            if (!(value <= max.doubleValue())) {
                return false;
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * returns object of parameter.
     *
     * @param textValue
     * @param parameter
     * @return correct object by value of parameter
     */
    public static Object getParameterValue(String textValue, Parameter parameter) {
        // Unparseable text throws NumberFormatException to the caller. Any type not listed gives
        // null.
        ParaValueType type = parameter.getType();
        if (type == ParaValueType.STRING) {
            return textValue;
        } else if (type == ParaValueType.REAL) {
            return Double.valueOf(textValue);
        } else if (type == ParaValueType.INTEGER) {
            return Integer.valueOf(textValue);
        } else if (type == ParaValueType.LONG) {
            return Long.valueOf(textValue);
        }
        return null;
    }
}
