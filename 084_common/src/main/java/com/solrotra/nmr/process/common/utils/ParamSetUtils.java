/*
 * Reads and writes named values in NMR parameter sets. Config sets come from a bundled acquisition
 * or processing XML file, which getConfigParaSet copies into the console config folder and then
 * parses. The typed getters share one pattern: a null set, a missing parameter or a failed
 * conversion is logged through NmrDPLog and returns null, and array parameters give their first
 * element unless an index is chosen. Writers put the same value into a workspace's active and
 * status sets so both hold it. The remaining helpers build parameters and out-of-range messages.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osgi.util.NLS;

/**
 * 配置参数(采集参数、处理参数)工具类
 * 
 */
public class ParamSetUtils {

    /**
     * 获取配置文件名 Pro为处理参数配置文件，acqupara为采集参数配置文件
     * 
     * @param type
     * @return
     */
    public static String getConfigFileName(CommonStruct.ParaType type) {
        // Every type other than PROC, null included, maps to the acquisition file.
        String fileName = "acqupara.xml"; // 默认为采集参数配置文件
        if (type == CommonStruct.ParaType.PROC) {
            fileName = "procpara.xml";
        }
        return fileName;
    }

    /**
     * 获取配置文件中的参数
     * 
     * @param fileName
     * @return
     */
    public static ParameterSet getConfigParaSet(String fileName) {
        String relateveFile = "/" + fileName;
        // Only the acquisition file has per-console copies: on a Q2 console the resource becomes
        // "/resource/data/Q2/acqupara.xml". Any other name is taken from the bundle root.
        if (fileName.equals("acqupara.xml")) {
            String consoleType = "Q1";
            if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                consoleType = "Q2";
            }
            // 确定配置文件的相对路径
            relateveFile = "/resource/data/" + consoleType + "/" + fileName;
        }

        // 从插件包中复制配置文件到安装路径
        File destPath = SystemPathManager.getConsoleConfigPath(NMRGlobal.getInstance().getConsoleVersion());
        // The file is copied from the Activator bundle into the current console version's config
        // folder before reading, and it is the file in that folder that gets parsed.
        ConfigFileManager.copyFileToSystemPath(Activator.class, relateveFile, destPath.getAbsolutePath(), false);

        File destFile = new File(destPath, fileName);
        // If the folder still has no such file, there is nothing to read, so null is returned and
        // callers must handle it.
        if (!destFile.exists()) {
            NmrLog4j.log().error("Get config para failed!");
            return null;
        }

        // 从配置文件得到配置参数（ ParameterSet）
        WNMRParamReader reader = new WNMRParamReader(destFile.getAbsolutePath());
        return reader.GetParameterSet();
    }

    /**
     * 获取配置文件中的参数
     * 
     * @param type
     * @return
     */
    public static ParameterSet getConfigParaSet(CommonStruct.ParaType type) {
        String fileName = getConfigFileName(type);
        return getConfigParaSet(fileName);
    }

    /**
     * 根据参数名获取 double 型参数值
     * 
     * @param paraSet ： 参数集合
     * @param paraName ： 参数名
     * @return
     */
    public static Float getParamter(ParameterSet paraSet, String paraName) {
        // Callers get only null back, so a null result can mean no set, no such parameter or an
        // unconvertible value; the logged message tells which.
        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam, paraName));
            return null;
        }
        Float value = null;
        try {
            // Arrays give element 0. The double is narrowed to float, keeping about seven
            // significant digits, so getDoubleParamter is the choice where more precision matters.
            if (para.IsArray()) {
                value = (float) para.getArrayDoubleValue()[0];
            } else {
                value = (float) para.getDoubleValue();
            }
            return value;
        } catch (Exception e) {
            // Any exception from the value accessors, for example indexing an empty array, is
            // logged and ends in the null below.
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "double"));
        }
        return null;
    }

    /**
     * 根据参数名获取 double 型参数值
     * 
     * @param paraSet ： 参数集合
     * @param paraName ： 参数名
     * @return
     */
    public static Float getParamter(ParameterSet paraSet, String paraName, int specNo) {
        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam, paraName));
            return null;
        }
        Float value = null;
        try {
            if (para.IsArray()) {
                // An index past the end falls back to element 0: with three values, specNo 2 reads
                // the third and specNo 5 reads the first. A negative specNo passes this test, the
                // index throws, and the catch returns null.
                if (para.getArrayDoubleValue().length > specNo) {
                    value = (float) para.getArrayDoubleValue()[specNo];
                } else {
                    value = (float) para.getArrayDoubleValue()[0];
                }
            } else {
                value = (float) para.getDoubleValue();
            }
            return value;
        } catch (Exception e) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "double"));
        }
        return null;
    }

    /**
     * 获得参数设置RF中所有的double 参数
     * 
     * @param paraSet
     * @param paraName
     * @return
     */
    public static Double getDoubleParamter(ParameterSet paraSet, String paraName) {
        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam, paraName));
            return null;
        }
        Double value = null;
        try {
            if (para.IsArray()) {
                // Same lookup as getParamter but keeps full double precision; the cast only boxes
                // the primitive.
                value = (Double) para.getArrayDoubleValue()[0];
            } else {
                value = (Double) para.getDoubleValue();
            }
            return value;
        } catch (Exception e) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "double"));
        }
        return null;
    }

    /**
     * 获得参数设置RF中所有的int参数
     * 
     * @param paraSet
     * @param paraName
     * @return
     */
    public static Integer getIntParamter(ParameterSet paraSet, String paraName) {

        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            // Here the missing-parameter message is the name joined to nullParam, not the bound
            // noParam text used by the other getters.
            NmrDPLog.doubleProError(paraName + " : " + Messages.ParamSetUtils_nullParam);
            return null;
        }
        Integer value = null;
        try {
            if (para.IsArray()) {
                value = para.getArrayIntValue()[0];
            } else {
                value = para.getIntValue();
            }
            return value;
        } catch (Exception e) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "int"));
        }
        return null;
    }

    public static String getStrParamter(ParameterSet paraSet, String paraName) {
        if (null == paraSet) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_nullActiveStatus);
            return null;
        }
        Parameter param = paraSet.getParameter(paraName);
        if (null == param) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_nullParam);
            return null;
        }
        // Unlike the numeric getters, nothing is caught here, and surrounding whitespace is
        // trimmed from the returned text.
        return param.getStringValue().trim();
    }

    /**
     * 获得参数设置RF中所有的标准单位的double 参数
     * 
     * @param paraSet
     * @param paraName
     * @return
     */

    public static Double getDoubleStdUniParamter(ParameterSet paraSet, String paraName) {
        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam, paraName));
            return null;
        }
        Double value = null;
        try {
            // Standard-unit values come back as a List for arrays and as a boxed number otherwise.
            // A value of another type makes the cast throw, and the catch turns that into null.
            if (para.IsArray()) {
                @SuppressWarnings("unchecked")
                List<Double> arrayValue = (List<Double>) para.getStandardUnitedValue();
                value = (Double) arrayValue.get(0).doubleValue();
            } else {
                // A single value stored as an Integer fails the Double cast and yields null rather
                // than being converted.
                value = ((Double) para.getStandardUnitedValue()).doubleValue();
            }
            return value;
        } catch (Exception e) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "double"));
        }
        return null;
    }

    /**
     * 获得参数设置RF中所有的标准单位的int参数
     * 
     * @param paraSet
     * @param paraName
     * @return
     */
    public static Integer getIntStdUnitParamter(ParameterSet paraSet, String paraName) {
        if (paraSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paraSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_nullParam);
            return null;
        }
        Integer value = null;
        try {
            // Same flow as getDoubleStdUniParamter but expects Integer values, so a stored Double
            // fails the cast and returns null.
            if (para.IsArray()) {
                @SuppressWarnings("unchecked")
                List<Integer> arrayValue = (List<Integer>) para.getStandardUnitedValue();
                value = (Integer) arrayValue.get(0).intValue();
            } else {
                value = ((Integer) para.getStandardUnitedValue()).intValue();
            }
            return value;
        } catch (Exception e) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_ConvertValueFailed, paraName, "int"));
        }
        return null;
    }

    /**
     * 分别设置激活参数和状态参数的值 不能指定数组位
     * 
     * @param wks ： 工作空间
     * @param paraType ： 参数类型
     * @param paraName ： 参数名
     * @param parValue ： 参数值
     */
    public static void setParameter(final WorkSpace wks, final CommonStruct.ParaType paraType, final String paraName, final Object parValue) {
        // Nothing is written when the workspace, the value or either set of the given type is
        // missing; otherwise the two-set overload below writes both.
        if (wks == null || parValue == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noWksNullValue);
            return;
        }

        ParameterSet activeParamSet = wks.getParameterSet(CommonStruct.ParaStatus.ACTIVE, paraType); // 激活状态参数
        ParameterSet statusParamSet = wks.getParameterSet(CommonStruct.ParaStatus.STATUS, paraType); // 工作状态参数

        if (activeParamSet == null || statusParamSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return;
        }
        ParamSetUtils.setParameter(activeParamSet, statusParamSet, paraName, parValue);
    }

    /**
     * 设置状态参数和激活参数
     */
    public static void setParameter(final ParameterSet activeParamSet, final ParameterSet statusParamSet, final String parName,
            final Object parValue) {

        if (activeParamSet == null || statusParamSet == null) {
            NmrDPLog.proLogger().error("Input parameterset is null.");
            return;
        }

        // 激活参数
        Parameter parameter = activeParamSet.getParameter(parName);
        // The two sets are updated independently: a name missing from the active set is logged,
        // but the status set is still written, and the other way round.
        if (parameter != null) {
            parameter.setValue(parValue, true, true);
        } else {
            NmrDPLog.proLogger().error("Get para from active parameterset failed.");
        }

        // 状态参数
        Parameter sta_parameter = statusParamSet.getParameter(parName);
        if (sta_parameter != null) {
            sta_parameter.setValue(parValue, true, true);
        } else {
            NmrDPLog.proLogger().error("Get para from status parameterset failed.");
        }
    }

    /**
     * 设置单个参数集中的参数值（列表值时允许数组）
     * 
     * @param newParSet
     * @param parName
     * @param parValue
     */
    public static void setParameter(ParameterSet newParSet, String parName, Object parValue) {
        if (newParSet == null || parName == null) {
            NmrDPLog.proLogger().error("Input is null.");
            return;
        }
        Parameter param = newParSet.getParameter(parName);
        if (param == null) {
            NmrDPLog.proLogger().error("Get para " + parName + " failed!.");
            return;
        }

        // A List value first marks the parameter as allowing arrays; that attribute stays set
        // after this call.
        if (parValue instanceof List<?>) {
            param.addAttribute(ParaAttributes.ALLOWARRAY.toString(), "true");
        }
        param.setValue(parValue, true, true);
    }

    /**
     * 将参数加入激活参数集，并将其副本加入状态参数集
     */
    public static void initParameter(ParameterSet activeParamSet, ParameterSet statusParamSet, Parameter parameter) {
        try {
            // Cloning comes first, so if it fails neither set changes. Otherwise the active set
            // holds the given object and the status set holds a separate clone.
            Parameter sta_parameter = parameter.clone();
            activeParamSet.addParameter(parameter);
            statusParamSet.addParameter(sta_parameter);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个双精度到 参数
     */
    public static ParameterDouble createDoubleParameter(String max, String min, String digitsNum, double value, String parName) {

        // The attributes keep the strings exactly as given, in MAX, MIN, DIGITS order, e.g. "100",
        // "0", "2".
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

        // 可识别最大值与最小值
        attributes.put(ParaAttributes.MAX.toString(), max);
        attributes.put(ParaAttributes.MIN.toString(), min);
        attributes.put(ParaAttributes.DIGITS.toString(), digitsNum); // 设置小数位

        // 创建一个新参数
        return new ParameterDouble(parName, value, attributes, null, null);
    }

    /**
     * 获取列表参数值
     * 
     * @param paramSet
     * @param paraName : 参数名称
     * @return
     */
    public static List<?> getListParamter(ParameterSet paramSet, String paraName) {
        if (paramSet == null) {
            NmrDPLog.doubleProError(Messages.ParamSetUtils_noParamSet);
            return null;
        }
        Parameter para = paramSet.getParameter(paraName);
        if (para == null) {
            NmrDPLog.doubleProError(NLS.bind(Messages.ParamSetUtils_noParam, paraName));
            return null;
        }
        // An array parameter returns its stored list as it is. A scalar is wrapped in a new
        // one-element list, and this call also sets the parameter's allow-array attribute as a
        // side effect.
        if (para.IsArray()) {
            return (List<?>) para.getValue();
        } else {
            Object obj = para.getSingleValue();
            // A null scalar returns null rather than an empty list.
            if (obj == null) {
                return null;
            }
            List<Object> massValueList = new CopyOnWriteArrayList<>();
            massValueList.add(obj);
            para.addAttribute(ParaAttributes.ALLOWARRAY.toString(), "true");
            return massValueList;
        }
    }

    /**
     * 返回提示语
     * 
     * @param parameter
     * @param value
     * @return
     */
    public static String checkValueRange(Parameter parameter, Object value) {
        String dataString = "";
        // Returns "" when the value passes checkSingleValue or the type is neither INTEGER nor
        // REAL. Otherwise MIN and MAX are parsed from the attributes and bound as name, min, max.
        // A REAL with MIN "0" and MAX "1" shows "0.0" and "1.0". A missing or unparsable bound
        // throws out of this method.
        if (!(parameter.checkSingleValue(value))) {
            if (parameter.getType() == ParaValueType.INTEGER) {
                Integer integer = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
                Integer integer1 = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));
                dataString = NLS.bind(Messages.OutOfRange, new String[] { parameter.getName(), integer1.toString(),
                        integer.toString() });
            } else if (parameter.getType() == ParaValueType.REAL) {
                Double double1 = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
                Double double2 = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));
                dataString = NLS.bind(Messages.OutOfRange, new String[] { parameter.getName(), double2.toString(),
                        double1.toString() });
            }
        }
        return dataString;
    }
}
