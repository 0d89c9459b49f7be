/*
 * Converts parameters in both directions between the data-center and console-communication models
 * by handing each side's factory the type's string form, the name, string value, attributes, rules
 * and trigger. Each convert overload turns null input into null, and Java picks the overload from
 * the argument's static type.
 */
package com.solrotra.nmr.core.converter;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter转换工具类
 * 各个类的不通，这里设计为外部调用static方法，而不选择构造函数
 */
public class ParameterConverter {

    /**
     * 将DataCenter的Parameter转化为ConsoleComm的Parameter
     * 属性表不是LinkedHashMap时返回null
     */
    public static Parameter convert(com.solrotra.nmr.core.datacenter.parameter.Parameter param) {
        if (param == null) {
            return null;
        }

        Map<String, String> attrs = param.getAttributes();
        // The console factory takes a LinkedHashMap, so any other map type, such as a HashMap,
        // yields null instead of being copied.
        if (attrs != null && attrs instanceof LinkedHashMap) {
            return ParameterFactory.creatParameter(param.getType().toString(), param.getName(),
                    param.getStringValue(), (LinkedHashMap<String, String>)attrs,
                    param.getRules(), param.getTrigger());
        }

        return null;
    }

    public static com.solrotra.nmr.core.datacenter.parameter.Parameter convert(Parameter consoleParam) {
        if (consoleParam == null) {
            return null;
        }
        // Attributes pass straight through here, with no map-type check in this direction.
        return com.solrotra.nmr.core.datacenter.parameter.ParameterFactory.creatParameter(
                consoleParam.getType().toString(), consoleParam.getName(), consoleParam.getStringValue(),
                consoleParam.getAttributes(), consoleParam.getRules(), consoleParam.getTrigger());
    }
}
