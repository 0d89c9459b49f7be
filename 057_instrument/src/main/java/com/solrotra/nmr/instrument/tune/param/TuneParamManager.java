/*
 * Loads the tune parameter set from an XML file in the probe's system config folder and registers
 * it as a group with SysParameters. It also holds a separate in-memory set with a single tunevalue
 * parameter. initParams finds the folder from the console version and the probe hardware model and
 * copies a bundled default file there when the file is absent. If the file cannot be read, it
 * deletes the file, copies the default again and reads once more. The singleton and the nonglobal
 * set are both static: getNonGlobalParamsSet builds the set on first use, and after
 * disposeNonGlobalParams the next call builds a fresh one with value 0.
 */
package com.solrotra.nmr.instrument.tune.param;

import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.util.LinkedHashMap;

import org.slf4j.Logger;

public class TuneParamManager {
    private static Logger log = LoggerFactory.getLogger(TuneParamManager.class);
    private static TuneParamManager instance = null;
    /**
     * Static, so every caller sees the same set; it is null until getNonGlobalParamsSet or
     * initNonGlobalParams first runs.
     */
    private static ParameterSet nonGlobalParams = null;

    private TuneParamManager() {
    }

    /**
     * Synchronized, so callers that arrive at the same time on first use still get one shared
     * instance.
     */
    public static synchronized TuneParamManager getInstance() {
        if (instance == null) {
            instance = new TuneParamManager();
        }
        return instance;
    }

    public void initParams() {
        String probeVersion = CompManager.getInstance().getHardwareModel("probe");
        // With no probe path, init ends after logging and no tune group is registered.
        if ( SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(),probeVersion) == null){
            log.error("system config path not found");
            return;
        }
        try {
            String paramFilePath = SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion).getAbsolutePath() + '/' + TuneParamUtil.getFileName(TuneParamConst.PARAM_FILE_FORMAT_XML);

            File paramFile = new File(paramFilePath);
            // The default is copied only when the file is absent, so values already saved in an
            // existing file are kept.
            if(!paramFile.exists()) {
                ConfigFileManager.copyFileToSystemPath(Activator.class, TuneParamConst.PARAM_FILE_XML_READ_DIR + "/" + TuneParamUtil.getFileName(TuneParamConst.PARAM_FILE_FORMAT_XML), SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion).getAbsolutePath());
            }

            ParameterSet params = SysParameters.getInstance().readParaSetFromFile(TuneParamConst.PARAMSET_NAME, paramFilePath, TuneParamConst.PARAM_FILE_NAME);
            // A null read is handled as a bad file: it is deleted, replaced by the bundled default
            // and read once more. A second null stops init without registering a group.
            if (params == null) {
                File file = new File(paramFilePath);
                if(file.exists()) {
                    file.delete();
                }

                ConfigFileManager.copyFileToSystemPath(Activator.class, TuneParamConst.PARAM_FILE_XML_READ_DIR + "/" + TuneParamUtil.getFileName(TuneParamConst.PARAM_FILE_FORMAT_XML), SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion).getAbsolutePath());
                params = SysParameters.getInstance().readParaSetFromFile(TuneParamConst.PARAMSET_NAME, paramFilePath, TuneParamConst.PARAM_FILE_NAME);
                if(params == null) {
                    log.error("get tune parameter failed,please contact the system administrator");
                    return;
                }

            }

            // Drops any group with this name from an earlier call before adding the freshly read
            // set.
            SysParameters.getInstance().removeGroup(params.getName());
            log.debug("tune add paramset group " + params.getName() + " path " + paramFilePath);


            SysParameters.getInstance().addGroup(params, paramFilePath, true, true, TuneParamConst.PARAM_FILE_NAME);

            ScriptEngineUtil.removeVariable(TuneParamConst.PARAM_NAME_XMTRNO);

        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to init tune parameters.");
        }

    }

    /**
     * Removes the group by the same constant name that initParams passes to readParaSetFromFile.
     */
    public void disposeParams() {
        SysParameters.getInstance().removeGroup(TuneParamConst.PARAMSET_NAME);
    }

    public ParameterSet getNonGlobalParamsSet() {
        if (nonGlobalParams == null) {
            initNonGlobalParams();
        }

        return nonGlobalParams;
    }

    /**
     * Replaces any set that already exists, so a tunevalue set earlier is lost and starts again at
     * "0", shown with one digit.
     */
    public void initNonGlobalParams() {
        nonGlobalParams = new ParameterSet(TuneParamConst.PARAMSET_NAME_NONGLOBAL);

        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        attributes.put("digits", "1");
        Parameter param = ParameterFactory.creatParameter(ParaValueType.REAL.toString(), TuneParamConst.PARAM_NAME_TUNEVALUE, "0", attributes, null, null);

        nonGlobalParams.addParameter(param);
    }

    public void disposeNonGlobalParams() {
        if (nonGlobalParams != null) {
            nonGlobalParams = null;
        }
    }
}
