/*
 * Holds the smart-shim settings in one lazily created shared instance. initParam loads per-nucleus
 * parameter maps from the console's configuration XML, restoring the bundled copy when the file is
 * absent or parses to nothing. It then picks one map and derives the iteration, delta and gzwin
 * choice lists from it, with built-in fallbacks. The other fields are plain settings that callers
 * read and write through unchecked getters and setters. setNucleusH must be called before
 * initParam for the solvent-based choice of the H map to take effect, since nucleusH starts as
 * null.
 */
package com.solrotra.nmr.instrument.smartshim.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.Activator;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * Smart匀场功能的参数管理
 */
public class SmartShimParamManager {

    private Logger log = LoggerFactory
            .getLogger(SmartShimParamManager.class);

    private static SmartShimParamManager instance = null;

    // 匀场参数
    private Map<String, Map<String, Parameter>> nucParams = null;
    /**
     * Solvent names for which initParam selects the H parameter map instead of D; while this is
     * null, D is always used.
     */
    private List<String> nucleusH = null;
    private List<String> nucleusF19 = null;
    /**
     * The map chosen by initParam from nucParams, or whatever setNmrShimParams stored last; the
     * iteration, delta and gzwin item lists are read from it.
     */
    private Map<String, Parameter> nmrShimParas = null;
    // 当前匀场样本所在磁场分布图高斯文件的路径
    private static String currFieldMapPath = "default";
    // 是否需要重新构建Map
    private boolean isMakeNewMap = false;
    /**
     * This field, currFieldMapPath and evalMethod are static, so their values belong to the class
     * rather than the instance; the setters write the static fields directly.
     */
    private static String beforeGshimParams = "off";
    private static String afterGshimParams = "off";
    private static String evalMethod = "FIDArea";

    private boolean isOptimize = true;
    private boolean isAutoLock = true;
    /**
     * Starts as two arrays of equal length, but setParams and setValues replace them
     * independently, so nothing here keeps their lengths matched.
     */
    private String[] params = { "iteration", "delta" };
    private String[] values = { "10", "0.12" };

    /**
     * These choice lists are filled by initParam and stay null if initParam returns early or
     * throws before reaching them.
     */
    private String[] iterations = null;
    private String[] deltas = null;
    private String[] gzwins = null;
    // 是否可以使用GzSolvc
    private boolean availableMap = false;

    /**
     * 是否在Lock 步骤采集后优化Z1(用于Metabonomics实验的每个Loop开始的优化)
     */
    private boolean isOptZ1ForMetabonomics = false;
    /**
     * 是否开启Z1的优化(在分辨率optres已退出的情况下)
     */
    private boolean optConvcompensate = false;

    private SmartShimParamManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the constructor
     * loads nothing, so initParam must be called separately.
     */
    public static synchronized SmartShimParamManager getInstance() {
        if (instance == null) {
            instance = new SmartShimParamManager();
        }
        return instance;
    }

    /**
     * 匀场参数初始化。
     */
    public void initParam() {
        String filename = "smartshimparam.xml";

        String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
        // A null confFile is treated as a missing file and triggers a copy of the bundled
        // resource, while every read goes through confPath.
        File confFile = ConfigFileManager.getConsoleConfigFilePath(
                consoleVersion, filename);
        String confPath = SystemPathManager.getConsoleConfigPath(
                consoleVersion).getAbsolutePath()
                + "/" + filename;
        try {
            // The bundled resource folder follows the console type: Q2 when the console reports a
            // Q2 version, Q1 otherwise.
            String consoleType = "Q1";
            if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                consoleType = "Q2";
            }
            if (confFile == null) {
                ConfigFileManager
                        .copyFileToSystemPath(Activator.class, "/resources/"
                                + consoleType + "/config/" + filename,
                        SystemPathManager.getConsoleConfigPath(consoleVersion)
                                .getAbsolutePath(), false);
            }
            String solvent = NmrGlobal.getInstance().getSolvent();
            nucParams = SmartShimParamUtil.getNmrShimParam(confPath);
            // An unreadable or empty file is not fatal: the file at confPath is deleted, the
            // bundled copy is written again and parsed once more. Only if that second result is
            // still null or empty does the method log and return, leaving the choice lists as they
            // were.
            if (nucParams == null || nucParams.isEmpty()) {
                File readFile = new File(confPath);
                if (readFile.exists()) {
                    readFile.delete();
                }
                ConfigFileManager
                        .copyFileToSystemPath(Activator.class, "/resources/"
                                + consoleType + "/config/" + filename,
                        SystemPathManager.getConsoleConfigPath(consoleVersion)
                                .getAbsolutePath(), false);
                nucParams = SmartShimParamUtil.getNmrShimParam(readFile
                        .getAbsolutePath());

                if (nucParams == null || nucParams.isEmpty()) {
                    NMRLog.error("Failed to read file of " + filename + ".");
                    log.error("init " + filename + " failed.");
                    return;
                }
            }
            // D is the default map and is swapped for H only when the current solvent is in
            // nucleusH; if the key is absent, Map.get leaves nmrShimParas null.
            nmrShimParas = nucParams.get("D");
            if (this.nucleusH != null && this.nucleusH.contains(solvent)) {
                nmrShimParas = nucParams.get("H");
            }
            String[] itera = SmartShimParamUtil.getItems(
                    nmrShimParas, "iteration", "items");

            // The converted array is used only when the conversion returns non-null, so a missing
            // item list and a failed conversion both fall back to the integers 1 through 10.
            if (itera != null) {
                if (SmartShimParamUtil.changeIntegerType(itera) != null) {
                    iterations = SmartShimParamUtil.changeIntegerType(itera);
                } else {
                    iterations = "1,2,3,4,5,6,7,8,9,10".split(",");
                }
            } else {
                iterations = "1,2,3,4,5,6,7,8,9,10".split(",");
            }
            String[] delts = SmartShimParamUtil.getItems(
                    nmrShimParas, "delta", "items");
            // Same pattern for delta using changeRealType; the fallback runs from 0.15 down to
            // 0.001.
            if (delts != null) {
                if (SmartShimParamUtil.changeRealType(delts) != null) {
                    deltas = SmartShimParamUtil.changeRealType(delts);
                } else {
                    deltas = "0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
                            .split(",");
                }
            } else {
                deltas = "0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
                        .split(",");
            }

            String[] gz = SmartShimParamUtil.getItems(nmrShimParas,
                    "gzwin", "items");
            // Same pattern for gzwin; the fallback runs from 80.0 down to 10.0.
            if (gz != null) {
                if (SmartShimParamUtil.changeRealType(gz) != null) {
                    gzwins = SmartShimParamUtil.changeRealType(gz);
                } else {
                    gzwins = "80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0"
                            .split(",");
                }
            } else {
                gzwins = "80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0"
                        .split(",");
            }
        } catch (Exception e) {
            // Any exception in the steps above ends here and is reported as a missing path, naming
            // confFile when it was found and confPath otherwise; fields assigned before the
            // exception keep their new values.
            log.error("the path " + confPath + " is not existed.");
            NMRLog.error(NLS.bind(
                    Messages.SmartShimManager_error_filepath_notexist,
                    confFile != null ? confFile.getAbsolutePath() : confPath));
            return;
        }
    }

    /**
     * Returns the stored map itself, so changes a caller makes are seen by every other user of the
     * singleton.
     */
    public Map<String, Parameter> getNmrShimParams() {
        return nmrShimParas;
    }

    public void setNmrShimParams(Map<String, Parameter> shimMap) {
        this.nmrShimParas = shimMap;
    }

    public String getCurrFieldMapPath() {
        return currFieldMapPath;
    }

    public void setCurrFieldMapPath(String fieldMapPath) {
        SmartShimParamManager.currFieldMapPath = fieldMapPath;
    }

    public boolean isMakeNewMap() {
        return isMakeNewMap;
    }

    public void setMakeNewMap(boolean isMakeNewMap) {
        this.isMakeNewMap = isMakeNewMap;
    }

    public String getBeforeGshimParams() {
        return beforeGshimParams;
    }

    public void setBeforeGshimParams(String gshimParams) {
        SmartShimParamManager.beforeGshimParams = gshimParams;
    }

    public String getAfterGshimParams() {
        return afterGshimParams;
    }

    public void setAfterGshimParams(String gshimParams) {
        SmartShimParamManager.afterGshimParams = gshimParams;
    }

    public String getEvalMethod() {
        return evalMethod;
    }

    public void setEvalMethod(String method) {
        SmartShimParamManager.evalMethod = method;
    }

    public boolean isOptimize() {
        return isOptimize;
    }

    public void setIsOptimize(boolean isOptimize) {
        this.isOptimize = isOptimize;
    }

    public boolean isAutoLock() {
        return isAutoLock;
    }

    public void setAutoLock(boolean isAutoLock) {
        this.isAutoLock = isAutoLock;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public Map<String, Map<String, Parameter>> getNucParams() {
        return nucParams;
    }

    public void setNucParams(Map<String, Map<String, Parameter>> nucParams) {
        this.nucParams = nucParams;
    }

    public List<String> getNucleusH() {
        return nucleusH;
    }

    public void setNucleusH(List<String> nucleusH) {
        this.nucleusH = nucleusH;
    }

    public List<String> getNucleusF19() {
        return nucleusF19;
    }

    public void setNucleusF19(List<String> nucleusF19) {
        this.nucleusF19 = nucleusF19;
    }

    public String[] getIterations() {
        return iterations;
    }

    public void setIterations(String[] iterations) {
        this.iterations = iterations;
    }

    public String[] getDeltas() {
        return deltas;
    }

    public void setDeltas(String[] deltas) {
        this.deltas = deltas;
    }

    public String[] getGzwins() {
        return gzwins;
    }

    public void setGzwins(String[] gzwins) {
        this.gzwins = gzwins;
    }

    public boolean isAvailableMap() {
        return availableMap;
    }

    public void setAvailableMap(boolean availableMap) {
        this.availableMap = availableMap;
    }

    public boolean isOptZ1ForMetabonomics() {
        return isOptZ1ForMetabonomics;
    }

    public void setOptZ1ForMetabonomics(boolean isOptZ1ForMetabonomics) {
        this.isOptZ1ForMetabonomics = isOptZ1ForMetabonomics;
    }

    public boolean isOptConvcompensate() {
        return optConvcompensate;
    }

    public void setOptConvcompensate(boolean optConvcompensate) {
        this.optConvcompensate = optConvcompensate;
    }

}
