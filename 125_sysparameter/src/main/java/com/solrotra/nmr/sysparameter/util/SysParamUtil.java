/*
 * Helpers for system parameters: they build tooltip text from a parameter's max, min and type,
 * check input text against inclusive numeric bounds for a value type, and map between lowercase
 * type names and ParaValueType. They also format a range rule string and copy values read from an
 * INI file into the SysParameters singleton. The tooltip and validation helpers stand alone; only
 * updateParamSetByINI touches shared state, through SysParameters.getInstance().
 */
package com.solrotra.nmr.sysparameter.util;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sysparameter.io.SysParamINIIO;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SysParamUtil {
    /**
     * Returns text only when both "max" and "min" attributes exist, otherwise an empty string; the
     * type part comes from param.getType() as is, not through the lowercase mapping below.
     */
    public static String getToolTipText(Parameter param) {
        if (checkAttributes(param, "max") && checkAttributes(param, "min")) {
            Map<String, String> attributes = param.getAttributes();
            StringBuffer toolTip =new StringBuffer();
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
     * Checks only that the key is present, so a "max" entry mapped to null still counts as
     * present.
     */
    public static boolean checkAttributes(Parameter param,String attributeName) {
        if (param == null) {
            return false;
        } else if(param.getAttributes()==null){
            return false;
        }else {
            if (param.getAttributes().containsKey(attributeName)) {
                return true;
            } else {
                return false;
            }
        }
        
    }

    /**
     * The type is written through the private name mapping, so max 10, min 0 and INTEGER give
     * "max: 10\nmin: 0\ntype: integer".
     */
    public static String getToolTipText(long max, long min, ParaValueType type) {
        StringBuffer toolTip =new StringBuffer();
            toolTip.append("max: ");
            toolTip.append(max);
            toolTip.append("\n");
            toolTip.append("min: ");
            toolTip.append(min);
            toolTip.append("\n");
            toolTip.append("type: ");
            toolTip.append(getType(type));
            return toolTip.toString();
    }

    /**
     * Bounds are inclusive and compared as doubles. INTEGER input outside the int range fails to
     * parse and yields false; STRING types always yield false.
     */
    public static  boolean vertifyParam(String input, ParaValueType type, long max, long min) {
        try {
            double value;
            if (type == ParaValueType.INTEGER) {
                // Integer.valueOf and Long.valueOf reject decimal text such as "3.5", so for these
                // types it reaches the catch and yields false.
                value = (double) Integer.valueOf(input);
            } else if (type == ParaValueType.REAL) {
                value = (double) Double.valueOf(input);
            } else if (type == ParaValueType.LONG) {
                value = (double) Long.valueOf(input);
            } else {
                return false;
            }

            if (value >= min && value <= max) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Every value other than REAL, INTEGER and LONG, including STRING, is shown as "string".
     */
    private static String getType(ParaValueType type) {
        switch (type) {
        case REAL:
            return "real";
        case INTEGER:
            return "integer";
        case LONG:
            return "long";
        default:
            return "string";
        }
    }
    
    /**
     * Matching is exact and case-sensitive, so "Integer" or "INT" falls to STRING; a null name
     * throws NullPointerException from the switch.
     */
    public static ParaValueType getType(String type) {
        switch (type) {
        case "integer":
            return ParaValueType.INTEGER;
        case "real":
            return ParaValueType.REAL;
        case "long":
            return ParaValueType.LONG;
        default:
            return ParaValueType.STRING;
        }
    }

    /**
     * The bounds are doubles, so getRangeRule("gain", 10, 0) gives "(gain >= 0.0) && (gain <=
     * 10.0)".
     */
    public static String getRangeRule(String paramName,double max,double min) {
        StringBuffer rule =new StringBuffer();
        rule.append("(");
        rule.append(paramName);
        rule.append(" >= ");
        rule.append(min);
        rule.append(")");
        rule.append(" && ");
        rule.append("(");   
        rule.append(paramName);
        rule.append(" <= ");
        rule.append(max);
        rule.append(")");
        return rule.toString();
    }
    
    public static void updateParamSetByINI(
            ParameterSet paramSet, String iniParamFilePath) {
        Map<String, String> paramsMap = new SysParamINIIO().read(iniParamFilePath);
        // A null map from the reader means there is nothing to apply, so the method returns
        // without any change.
        if (paramsMap == null) {
            return;
        } else {
            //修改sysParamMap值中对应项的值
            Set<String> keySet = paramsMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String paramName = iterator.next();
                // For each INI key, every parameter in the set with that exact name is written
                // into SysParameters under the set's name; keys with no matching parameter are
                // ignored, and the set's own Parameter objects are not changed here.
                List<Parameter> list = paramSet.getParameters();
                for (int i = 0; i < list.size(); i++) {
                    Parameter param = list.get(i);
                    if (paramName.equals(param.getName())) {
                        SysParameters
                                .getInstance()
                                .setParameter(paramSet.getName(), param.getName(),
                                              paramsMap.get(paramName));                      
                    }
                }
            }
        }
    }
}
