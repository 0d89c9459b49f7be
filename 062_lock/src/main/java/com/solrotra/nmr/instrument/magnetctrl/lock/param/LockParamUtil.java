/*
 * Static helpers for the "lock" parameter set: they build the parameter file name and path,
 * convert between SysParameters entries and a LockParam value object in both directions, read z0
 * from the "shim" set, wrap a phase value, write a default parameter file, and recompute lockfrq
 * from the current solvent. Every method that reads or writes the "lock" set reaches the store
 * through SysParameters.getInstance(), so those methods only act once LockParamManager.initParams
 * has registered the set.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.param;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.FileOutputStream;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * 参数工具类
 */
public class LockParamUtil {
    private static Logger log = LoggerFactory.getLogger(LockParamUtil.class);

    /**
     * 获取参数文件名
     */
    public static String getFileName(String format) {
        // Only the suffix varies: getFileName(".xml") returns "LockParam.xml".
        StringBuffer name = new StringBuffer();
        name.append(LockParamConst.PARAM_FILE_NAME);
        name.append(format);
        return name.toString();
    }

    /**
     * 获取参数文件路径
     *
     * @param dir
     * @param format
     * @return
     */
    public static String getFilePath(String dir, String format) {
        // Joins the directory, a slash and the file name, so getFilePath("/a", ".xml") gives
        // "/a/LockParam.xml"; a trailing slash on dir produces a double slash.
        StringBuffer path = new StringBuffer();
        path.append(dir);
        path.append('/');
        path.append(LockParamConst.PARAM_FILE_NAME);
        path.append(format);
        return path.toString();
    }

    /**
     * 获取LockParam方法
     *
     * @return LockParam
     */
    public static LockParam getLockPkg(ParameterSet paramSet) {
        // Returns null rather than a partial object when the set is null, when any of the six
        // parameters is missing, or when a value cannot be parsed.
        if (paramSet == null) {
            return null;
        }
        LockParam lockParam = new LockParam();
        // The casts sit outside the try block, so a parameter stored with a different type throws
        // ClassCastException to the caller instead of yielding null.
        ParameterDouble lockFreqPara = (ParameterDouble) paramSet.getParameter(LockParamConst.PARAM_NAME_LOCKFRQ);
        if (lockFreqPara == null) {
            return null;
        }
        ParameterInt lockPwrPara = (ParameterInt) paramSet.getParameter(LockParamConst.PARAM_NAME_LOCKPOWER);
        if (lockPwrPara == null) {
            return null;
        }
        ParameterInt lockGainPara = (ParameterInt) paramSet.getParameter(LockParamConst.PARAM_NAME_LOCKGAIN);
        if (lockGainPara == null) {
            return null;
        }
        ParameterDouble lockPhasePara = (ParameterDouble) paramSet.getParameter(LockParamConst.PARAM_NAME_LOCKPHASE);
        if (lockPhasePara == null) {
            return null;
        }
        ParameterInt lockPointPara = (ParameterInt) paramSet.getParameter(LockParamConst.PARAM_NAME_LOCKPOINT);
        if (lockPointPara == null) {
            return null;
        }
        ParameterInt lockSendRatePara = (ParameterInt) paramSet
                .getParameter(LockParamConst.PARAM_NAME_LOCKRATEMODE);
        if (lockSendRatePara == null) {
            return null;
        }
        try {
            // Each value goes through its string form, so an integer value beyond the short range,
            // such as 40000, makes parseShort throw and the method return null.
            lockParam.lockFreq = Double.parseDouble(String.valueOf(lockFreqPara.getValue()));
            lockParam.lockPwr = Short.parseShort(String.valueOf(lockPwrPara.getValue()));
            lockParam.lockGain = Short.parseShort(String.valueOf(lockGainPara.getValue()));
            lockParam.lockPhase = Double.parseDouble(String.valueOf(lockPhasePara.getValue()));
            lockParam.lockPoint = Short.parseShort(String.valueOf(lockPointPara.getValue()));
            lockParam.lockSendRate = Short.parseShort(String.valueOf(lockSendRatePara.getValue()));
        } catch (Exception e) {
            return null;
        }
        return lockParam;
    }

    /**
     * 获取参数集中z0的值
     *
     * @return z0参数值
     */
    public static String getZ0Value() {
        // Despite the variable name, this reads the "shim" set; "0" is returned when that set is
        // not registered, lacks z0, or returns no parameter.
        ParameterSet lockParamSet = SysParameters.getInstance().getGroup(LockParamConst.PARAMSET_NAME_SHIM);
        if (lockParamSet == null) {
            return "0";
        }
        if (!lockParamSet.contains(LockParamConst.PARAM_NAME_SHIM_Z0)) {
            return "0";
        }
        Parameter z0Param = lockParamSet.getParameter(LockParamConst.PARAM_NAME_SHIM_Z0);
        if (z0Param == null) {
            return "0";
        }
        // String.valueOf turns the stored object into text, so a stored double of 12.5 comes back
        // as "12.5".
        return String.valueOf(z0Param.getValue());
    }

    /**
     * 得到Phase在min-max之间的值
     *
     * @param value
     * @param min
     * @param max
     * @return
     */
    public static int getPhaseValue(int value, int min, int max) {
        // Adds max when value is below min, or subtracts max when it is above max, then recurses
        // on the result. Traced with min 0 and max 359: 400 becomes 41 and -10 becomes 349, while
        // a value already between min and max is returned unchanged.
        if (value < min) {
            value = value + max;

            value = getPhaseValue(value, min, max);
            if (min <= value && value >= max) {
                return value;
            }
        } else {
            if (value <= max) {
                return value;
            }
            value = value - max;
            value = getPhaseValue(value, min, max);
            if (min <= value && value >= max) {
                return value;
            }
        }
        return value;
    }

    /**
     * 设置锁场参数的值
     *
     * @param lockParam
     * @param isLockOn
     */
    public static void setLockParamValue(LockParam lockParam, boolean isLockOn) {
        Parameter pointParam = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKPOINT);
        Parameter lockOnParam = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKON);
        Parameter powerParam = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKPOWER);
        Parameter gainParam = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKGAIN);
        Parameter phaseParam = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKPHASE);
        Parameter lockfrq = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKFRQ);
        // All six lock parameters must be registered; if any is missing, nothing is written and
        // only an error is logged.
        if ((pointParam != null) && (lockOnParam != null) && (powerParam != null) && (gainParam != null)
                && (phaseParam != null) && lockfrq != null) {
            lockfrq.setValue(Double.valueOf(lockParam.lockFreq), true, false);
            // Only the two values allowed by the lockpoint rule written in setDefaultParams, 5 and
            // 550, are copied; any other point leaves the parameter unchanged.
            if (lockParam.lockPoint == 5 || lockParam.lockPoint == 550) {
                pointParam.setValue(Short.valueOf(lockParam.lockPoint), true, false);
            }
            // lockon is stored as 1 or 0 from the caller's flag, not from a field of lockParam.
            if (isLockOn) {
                lockOnParam.setValue(Integer.valueOf(1), true, false);
            } else {
                lockOnParam.setValue(Integer.valueOf(0), true, false);
            }
            // 根据执行规则触发ui修改
            powerParam.setValue(Short.valueOf(lockParam.lockPwr), true, false);
            // lockgain = 3*NUM ,若规则执行不通过，就不修改参数
            // 此判断只在模拟锁场时进行处理
            if (CompManager.getInstance().getLock().type.equals("Analog")) {
                // For an analog lock the gain is checked against the multiple-of-three rule also
                // written by setDefaultParams, so 12 is written while 13 is rejected and the
                // previous gain kept; other lock types write the gain as given.
                if (lockParam.lockGain % 3 == 0) {
                    gainParam.setValue(Short.valueOf(lockParam.lockGain), true, false);
                } else {
                    log.error("Set lockgain's value failed! Because it's rule execute failed.");
                }
            } else {
                gainParam.setValue(Short.valueOf(lockParam.lockGain), true, false);
            }

            phaseParam.setValue(Double.valueOf(lockParam.lockPhase), true, false);
        } else {
            log.error("shim parameters is invalid");
        }
    }

    /**
     * 检查是否有指定的属性
     *
     * @param param         判断的属性值
     * @param attributeName 指定的属性
     *
     * @return true 为包含指定属性；false 不包含
     */
    public static boolean checkAttributes(Parameter param, String attributeName) {
        // Returns true only when the parameter exists, has an attribute map, and that map has the
        // key; the attribute's value is not examined.
        if (param == null) {
            return false;
        }
        if (param.getAttributes() == null) {
            return false;
        }
        if (param.getAttributes().containsKey(attributeName)) {
            return true;
        }
        return false;
    }

    /**
     * 将相关默认值写入文件
     */
    public static boolean setDefaultParams(String filepath) {
        // Builds a <parameters> root with one <param> element per name, each carrying name, value,
        // type, min and max attributes, and writes it to filepath.
        Element root = new Element("parameters");
        Document doc = new Document(root);
        // These names are literals rather than LockParamConst constants, so renaming a constant
        // does not change the generated file.
        String[] paramNames = new String[]{"lockfrq", "lockpower", "lockgain", "lockphase", "lockpoint",
                "lockratemode", "lockon"};
        // Values come from the defaults of a freshly constructed LockParam, except lockon, which
        // is written as "0".
        LockParam lockParam = new LockParam();
        for (String name : paramNames) {
            Element item = new Element("param");
            item.setAttribute("name", name);
            // 判断按照参数组装xml
            if (name.equals("lockfrq")) {
                item.setAttribute("value", String.valueOf(lockParam.lockFreq));
                item.setAttribute("type", String.valueOf(ParaValueType.REAL));
                item.setAttribute("digits", "7");
                item.setAttribute("max", "1000000");
                item.setAttribute("min", "0");
            } else if (name.equals("lockpower")) {
                item.setAttribute("value", String.valueOf(lockParam.lockPwr));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "63");
                item.setAttribute("min", "0");
            } else if (name.equals("lockgain")) {
                item.setAttribute("value", String.valueOf(lockParam.lockGain));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "45");
                item.setAttribute("min", "0");
                Element rule = new Element("rule");
                item.addContent(rule);
                // The rule text is stored as CDATA inside a child <rule> element;
                // setLockParamValue applies the same condition in Java for analog locks.
                CDATA cddata = new CDATA("lockgain%3 == 0");
                rule.addContent(cddata);
            } else if (name.equals("lockphase")) {
                item.setAttribute("value", String.valueOf(lockParam.lockPhase));
                item.setAttribute("type", String.valueOf(ParaValueType.REAL));
                item.setAttribute("max", "359");
                item.setAttribute("min", "0");
            } else if (name.equals("lockpoint")) {
                item.setAttribute("value", String.valueOf(lockParam.lockPoint));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "550");
                item.setAttribute("min", "5");
                Element rule = new Element("rule");
                item.addContent(rule);
                // Only 5 and 550 pass this rule, even though min and max cover the whole span
                // between them.
                CDATA cddata = new CDATA("lockpoint == 5 || lockpoint == 550");
                rule.addContent(cddata);
            } else if (name.equals("lockratemode")) {
                item.setAttribute("value", String.valueOf(lockParam.lockSendRate));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "5");
                item.setAttribute("min", "1");
            } else if (name.equals("lockon")) {
                item.setAttribute("value", String.valueOf("0"));
                item.setAttribute("type", String.valueOf(ParaValueType.INTEGER));
                item.setAttribute("max", "1");
                item.setAttribute("min", "0");
            }
            // 添加节点项
            root.addContent(item);
        }
        // 将DOM document输出到文件中
        XMLOutputter xmlOut = new XMLOutputter();
        try {
            // Output is pretty-printed UTF-8, and the try-with-resources block closes the stream
            // even if writing fails.
            Format f = Format.getPrettyFormat();
            f.setEncoding("UTF-8");
            xmlOut.setFormat(f);
            try (FileOutputStream out = new FileOutputStream(filepath)) {
                xmlOut.output(doc, out);
            }
        } catch (Exception e) {
            // Any failure, such as a missing directory or an unwritable file, is reported only as
            // false, with nothing logged.
            return false;
        }
        return true;
    }

    /**
     * 更新锁场频率
     */
    public static void updateLockFrq() {
        // 根据当前溶剂和锁核计算锁场频率
        String solvent = NmrGlobal.getInstance().getSolvent();
        log.debug("change lock frequency for solvent " + solvent);
        // NMRUtil.getNuclearFrq derives the frequency from the lock nucleus, the current solvent
        // and the base lock frequency held in NmrGlobal.
        double solventLockFrq = NMRUtil.getNuclearFrq(NmrGlobal.getInstance().getLockNucleus(),
                solvent, NmrGlobal.getInstance().getLockFreq());
        Parameter lockFreq = SysParameters.getInstance().getParameter(LockParamConst.PARAMSET_NAME,
                LockParamConst.PARAM_NAME_LOCKFRQ);
        // lockfrq exists only while the "lock" set is registered, so calls made before initParams
        // or after disposeParams just log and return.
        if (lockFreq == null) {
            log.error("failed to find parameter lockfrq");
            return;
        }
        lockFreq.setValue(Double.valueOf(solventLockFrq));
    }
}
