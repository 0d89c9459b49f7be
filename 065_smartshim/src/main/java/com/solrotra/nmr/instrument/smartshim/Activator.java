/*
 * Drives the SmartShim bundle's OSGi life cycle. start publishes the shared instance and the
 * bundle context, copies a default gradient shim data file into the console's auto directory when
 * it is absent, initializes parameters, asks the script engine to load the SmartShim command
 * module, attaches the manager's HTTP and property-change listeners and registers a
 * SmartShimCommand as the ISmartShimCommand service. stop detaches those listeners and the
 * preference listener, drops this bundle's modules from both script engines and clears the shared
 * instance.
 */
package com.solrotra.nmr.instrument.smartshim;

import com.solrotra.nmr.common.interfaces.ISmartShimCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.communication.SmartShimManager;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.method.SmartShimCommand;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.instrument.smartshim.pref.SmartShimPrefManage;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.instrument.smartshim"; //$NON-NLS-1$

    private static Logger logger = LoggerFactory.getLogger(Activator.class);

    // The shared instance
    private static Activator plugin = null;

    private static BundleContext osgiContext = null;

    /**
     * The constructor
     */
    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        System.out.println("start NMRShim bundle");
        super.start(context);

        // Published before any setup step, so code run during the rest of start can already reach
        // this instance and context through the static getters.
        plugin = this;
        osgiContext = context;

        // On a missing auto path this only logs, so start still goes on to parameter setup and
        // listener registration.
        this.initConfig();

        SmartShimParamManager.getInstance().initParam();

        // Queued asynchronously, so start does not wait for the module to load before attaching
        // listeners.
        ScriptEngineUtil.executeAsync("loadModule('/SmartShim/SmartShimCommand')");

        // add listener
        SmartShimManager.getInstance().addHttpListener();
        SmartShimManager.getInstance().addPropertyChangeListener();

        // register ISmartShimCommand interface
        context.registerService(ISmartShimCommand.class.getName(), new SmartShimCommand(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        System.out.println("stop NMRShim bundle");
        // remove listener
        SmartShimManager.getInstance().removeHttpListener();
        SmartShimManager.getInstance().removePropertyChangeListener();
        SmartShimPrefManage.getInstance().removeListener();
        // remove jy module
        ScriptEngineUtil.removePluginModules(PLUGIN_ID);
        // Modules are removed by this plugin's ID from the general script engine and from the
        // Jython engine.
        JythonEngineUtil.removePluginModules(PLUGIN_ID);
        // Cleared before the superclass stop, so getDefault returns null once the bundle has
        // stopped.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static BundleContext getOsgiContext() {
        return osgiContext;
    }

    /**
     * 拷贝shim配置文件到system目录中
     */
    private void initConfig() {
        // The auto directory depends on the console version; when it cannot be resolved, the error
        // goes to both the local logger and the NMR system log and no file is copied.
        File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        if (autoPath == null) {
            logger.error("init smartshim config file failed, the auto path is not existed.");
            NMRLog.error(Messages.Activator_error_initnmrshim_autopath_notexist);
            return;
        }

        String nmrfile = "gradshim1d.nmr";
        File autoFile = new File(autoPath, nmrfile);
        // Copies only when the file is missing, so an existing gradshim1d.nmr in the auto
        // directory is left untouched.
        if (!autoFile.exists()) {
            String consoleType = "Q1";
            // Picks the bundled resource folder by console type: a Q2 console copies
            // /resources/Q2/data/gradshim1d.nmr, and any other console copies the Q1 file.
            if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                consoleType = "Q2";
            }
            ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/" + consoleType + "/data/" + nmrfile,
                    autoPath.getAbsolutePath(), false);
        }
    }
}
