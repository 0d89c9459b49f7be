/*
 * Loads the lock parameter set from an XML file in the console configuration directory, registers
 * it with SysParameters under the name "lock", and recomputes the lock frequency when solvent or
 * lock-frequency events arrive. One shared instance is obtained through getInstance. initParams
 * must run before the updates triggered from propertyChange can find the lockfrq parameter, and
 * addSolventListener must be called for those events to reach propertyChange at all. disposeParams
 * removes the set again, and removeSolventListener undoes the event registration.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParaJSListener;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.lock.Activator;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import org.slf4j.Logger;

/**
 * 锁场参数管理类
 */
public class LockParamManager implements PropertyChangeListener {
    private static Logger log = LoggerFactory.getLogger(LockParamManager.class);

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * produce a single instance.
     */
    private static LockParamManager instance = null;

    /**
     * 构造方法无参
     */
    private LockParamManager() {
        // 无操作
    }

    /**
     * getInstance方法
     *
     * @return
     */
    public static synchronized LockParamManager getInstance() {
        if (instance == null) {
            instance = new LockParamManager();
        }
        return instance;
    }

    /**
     * 添加检测溶剂变化的监听器
     */
    public void addSolventListener() {
        // Both registrations route to propertyChange, which treats either event the same way.
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.solventChangeListener, this);
        NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.updateLockFrq, this);
    }

    /**
     * 移除检测溶剂变化的监听器
     */
    public void removeSolventListener() {
        NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.solventChangeListener, this);
        NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.updateLockFrq, this);
    }

    /**
     * 初始化参数
     */
    public void initParams() {
        try {
            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            // With the ".xml" suffix the path ends in "/LockParam.xml" inside the configuration
            // directory of the current console version.
            String paramFilePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + "/"
                    + LockParamUtil.getFileName(LockParamConst.PARAM_FILE_FORMAT_XML);

            File confFile = new File(paramFilePath);
            // On first run no file exists, so a bundled template is copied into the configuration
            // directory from the resources folder for the console type: Q2 when NMRGlobal reports
            // a Q2 console, Q1 otherwise.
            if (!confFile.exists()) {
                String consoleType = "Q1";
                if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                    consoleType = "Q2";
                }
                ConfigFileManager.copyFileToSystemPath(
                        Activator.class, "/resources/" + consoleType + "/params/"
                                + LockParamConst.PARAM_FILE_NAME + LockParamConst.PARAM_FILE_FORMAT_XML,
                        SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath(), false);
            }
            ParameterSet params = SysParameters.getInstance().readParaSetFromFile(LockParamConst.PARAMSET_NAME,
                    paramFilePath, LockParamConst.PARAMSET_NAME);

            // A null set means the existing file could not be read as a parameter set, so it is
            // deleted, replaced by a fresh copy of the bundled template, and read once more.
            if (params == null) {
                File file = new File(paramFilePath);
                if (file.exists()) {
                    file.delete();
                }
                String consoleType = "Q1";
                if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                    consoleType = "Q2";
                }
                ConfigFileManager.copyFileToSystemPath(
                        Activator.class, "/resources/" + consoleType + "/params/"
                                + LockParamConst.PARAM_FILE_NAME + LockParamConst.PARAM_FILE_FORMAT_XML,
                        SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath(), false);
                params = SysParameters.getInstance().readParaSetFromFile(LockParamConst.PARAMSET_NAME, paramFilePath,
                        LockParamConst.PARAMSET_NAME);
                // If even the fresh copy fails to load, the error is logged and reported to the
                // user, and no group is registered.
                if (params == null) {
                    log.error("failed to get lock parameter,please contact the system administrator");
                    NMRLog.error(Messages.LockParamManager_Error_Failed_Get_LockParams_Contact_Admin);
                    return;
                }
            }

            boolean result = SysParameters.getInstance().addGroup(params, paramFilePath, true, true,
                    LockParamConst.PARAMSET_NAME);

            // Each parameter gets the listener that mirrors its changes to the script layer only
            // when the group was accepted.
            if (result) {
                List<Parameter> listParam = params.getParameters();
                for (Parameter param : listParam) {
                    // 参数同步给JS层
                    param.addSinglePropertyChangeListener(ParaJSListener.getInstance());
                }
            }

            // 更新锁场频率
            LockParamUtil.updateLockFrq();

            // 移除ratemode脚本变量
            ScriptEngineUtil.removeVariable(LockParamConst.PARAM_NAME_LOCKRATEMODE);
        } catch (Exception e) {
            // Any exception during loading is logged and swallowed, so callers get no signal that
            // the lock group may be missing.
            log.error(e.getMessage());
            log.error("Failed to init lock parameters.");
        }
    }

    /**
     * 注销参数
     */
    public void disposeParams() {
        SysParameters.getInstance().removeGroup(LockParamConst.PARAMSET_NAME);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Both event names trigger the same recomputation; any other property name is ignored.
        if (evt.getPropertyName().equals("solventChange")) {
            LockParamUtil.updateLockFrq();
        } else if (evt.getPropertyName().equals("updatelockfrq")) {
            LockParamUtil.updateLockFrq();
        }
    }
}
