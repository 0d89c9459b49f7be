/*
 * Starts and stops the tune and STM instrument bundle. start sets up the singleton managers in a
 * fixed order. Each manager gets the bundle context before its data listener is attached. Default
 * config files are copied into the auto and probe folders before the STM settings are read. Then
 * the STMCommand and settings-sync services are published, the third-party and large-capacity
 * listeners attached, and a MagicalThread launched last. stop undoes most of this, ending with the
 * superclass stop, while getDefault and getOsgiContext expose the instance and context held in
 * static fields.
 */
package com.solrotra.nmr.instrument.tune;

import com.solrotra.nmr.common.constants.ISyncConstants;
import com.solrotra.nmr.common.interfaces.ISTMCommand;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.util.VerifyUtil;
import com.solrotra.nmr.instrument.stm.services.SyncSTMSettings;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.stm.exp.MagicalManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.stm.view.MagicalThread;
import com.solrotra.nmr.instrument.tune.exp.TuneManager;
import com.solrotra.nmr.instrument.tune.methods.STMCommand;
import com.solrotra.nmr.instrument.tune.param.TuneParamManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    private Logger logger = LoggerFactory.getLogger(Activator.class);

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.tune"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    public static BundleContext getOsgiContext() {
        return osgiContext;
    }

    /**
     * Static copy of the context passed to start; it stays null until start runs, and stop does
     * not clear it.
     */
    private static BundleContext osgiContext = null;

    /**
     * Holds only the STMCommand registration, so stop can withdraw that one service.
     */
    private ServiceRegistration regService = null;

    /**
     * Created at the end of start; stop only sets its stop flag.
     */
    private MagicalThread magicalThread = null;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {

        System.out.println("start instrument tune bundle");
        super.start(context);

        // Published before the managers are set up, so getDefault already returns this instance
        // while they run.
        plugin = this;

        osgiContext = context;

        // Must come before setTuneDataListener, which logs an error and returns without
        // registering anything while the context is still null.
        TuneManager.getInstance().setContext(context);

        //注册Tune数据监听
        TuneManager.getInstance().setTuneDataListener(TuneManager.getInstance());
        //uc模式的参数初始化
        TuneParamManager.getInstance().initParams();
        //常规模式参数初始化
        TuneParamManager.getInstance().initNonGlobalParams();

        //初始化内部subscribe
        STMManager.getInstance().setContext(context);

        //初始化STM配置文件
        initConfig();
        //读取STM文件配置参数
        STMParamsManager.getInstance().readSTMConfig();

        //获取后台注入数据
        STMManager.getInstance().setSTMDataListener(STMManager.getInstance());

        //初始化stm模块Procedure
        ScriptEngineUtil.executeAsync("loadModule('/Tune/STMCommand');");

        //绑定STMCommand服务
        STMCommand stmCmmd = new STMCommand();
        // getOsgiContext returns the context stored just above; the handle is kept so stop can
        // unregister this service.
        regService = getOsgiContext().registerService(ISTMCommand.class.getName(), stmCmmd, null);
        // Registers SyncSTMSettings under IConfigsSync, with the service properties that
        // VerifyUtil builds for the STM module.
        getOsgiContext().registerService(IConfigsSync.class.getName(), new SyncSTMSettings(),
                VerifyUtil.getSyncServiceFilter(ISyncConstants.MODULES_STM));

        //第三方厂家各个页面监听
        STMParamsManager.getInstance().addListener();

        //超大容量匹调参数
        //设置context
        MagicalManager.getInstance().setContext(context);
        //设置超大容量数据监听
        MagicalManager.getInstance().setMgicalDataListener();

        //启动MagicalThread线程
        magicalThread = new MagicalThread();
        // Started last, after every manager and listener above is in place.
        magicalThread.start();

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {

        System.out.println("stop tune bundle");

        //版本uc参数释放
        TuneParamManager.getInstance().disposeParams();
        //常规模式释放
        TuneParamManager.getInstance().disposeNonGlobalParams();

        //释放STMCommand服务
        if (regService != null) {
        	// Skipped when start failed before the registration, which leaves regService null.
        	regService.unregister();
        }

        //移除STM内数据接收
        STMManager.getInstance().removeSTMDataListener();

        // Removes the script-engine modules held under this plug-in's ID.
        ScriptEngineUtil.removePluginModules(Activator.PLUGIN_ID);

        //移除第三方各个界面数据监听
        STMParamsManager.getInstance().removeListener();

        //移除超大容量界面监听
        MagicalManager.getInstance().removeMgicalDataListener();

        // Cleared before the thread flag and super.stop, so getDefault returns null from here on.
        plugin = null;

        //kill线程
        if (magicalThread != null) {
        	// Only the flag is set; stop does not wait for the thread to finish.
        	magicalThread.setStopThread(true);
        }

        // Called last so the bundle context is still valid while the services and listeners above
        // are removed.
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * 初始化配置文件
     */
    private void initConfig() {

        // The auto folder depends on the console version; without it, none of the four files is
        // checked.
        File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        if (autoPath == null) {
            logger.error("autoPath == null");
            return;
        }

        String stmFileName = "stm.nmr";
        File autoStmFile = new File(autoPath, stmFileName);
        // A default is copied from the bundle's /resources/data only when the file is absent, so
        // an existing stm.nmr is left as it is.
        if (!autoStmFile.exists()) {
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/" + stmFileName, autoPath.getAbsolutePath(), false);
        }
        String stm2FileName = "stm2.nmr";
        File autoStm2File = new File(autoPath, stm2FileName);
        // stm2.nmr follows the same copy-if-missing rule.
        if (!autoStm2File.exists()) {
        	ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/data/" + stm2FileName, autoPath.getAbsolutePath(), false);
        }

        //uc模式参数配置文件
        String fileName = "magical.xml";
		// The probe folder is chosen by the console version plus the probe hardware model, so each
		// probe model has its own magical.xml and third-party config.
		String version = CompManager.getInstance().getHardwareModel("probe");
		File configFile = SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), version);
		// Returning here skips only the XML files. For example, with an auto folder present but no
		// probe folder, stm.nmr and stm2.nmr may be copied, but neither XML file is.
		if (configFile == null) {
			logger.error("init smartshim config file failed, the auto path is not existed.");
			return;
		}
		File file = new File(configFile, fileName);
		if (!file.exists()) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/params/" + fileName, configFile.getAbsolutePath(),
					false);
		}

		//第三方参数配置文件
        fileName = "thirdManfSTMConfig.xml";
		// Reuses the probe folder resolved above; the file is copied from /resources/params only
		// when it is missing.
		file = new File(configFile, fileName);
		if (!file.exists()) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/params/" + fileName, configFile.getAbsolutePath(),
					false);
		}

    }

}
