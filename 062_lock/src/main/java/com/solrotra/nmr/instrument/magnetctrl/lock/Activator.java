/*
 * Manages the lock bundle's life cycle. On start it stores the shared instance and the bundle
 * context in static fields, copies the lock calibration into the system, and loads the lock
 * parameters. It then connects the lock, parameter and calibration managers through their
 * listeners, tries to take control of the lock, and makes sure an autolock.nmr file exists.
 * Finally it loads the auto-lock script module and registers an AutoLockCommand service. On stop
 * it removes the script modules and listeners, disposes of the parameters, and clears the shared
 * instance.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock;

import com.solrotra.nmr.common.interfaces.IAutoLockCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.method.AutoLockCommand;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockCalibrateManger;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockParamManager;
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
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.magnetctrl.lock";

	// The shared instance
	private static Activator plugin;

	private static BundleContext osgiContext = null;
	
	private static Logger logger = LoggerFactory.getLogger(Activator.class);

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/**
	 * If controlLock fails, start only logs the failure and keeps going. If the auto path is null,
	 * start returns early and skips the autolock file, the script module load and the service
	 * registration.
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start lock bundle");
		super.start(context);
		plugin = this;
		osgiContext = context;
		initLockFile();
		LockParamManager.getInstance().initParams();
		LockManager.getInstance().setContext(context);
		LockManager.getInstance().setLockDataListener(LockManager.getInstance());
		LockManager.getInstance().addLockParamPropertyChangeListener();
		LockManager.getInstance().addLockTypePropertyChangeListener();
		LockParamManager.getInstance().addSolventListener();
		LockCalibrateManger.getInstance().addListener();

		if ( !LockManager.getInstance().controlLock()) {
			logger.error("Failed to lock");
		}

        File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        // When this early return is taken, this bundle start registers no IAutoLockCommand
        // service.
        if(autoPath == null){
        	logger.error("consoleDataPath == null");
        	return;
        }
        String nmrfile = "autolock.nmr";
        File autoLockFile = new File(autoPath.getAbsoluteFile(), nmrfile);
        // Copy the default autolock file for the console type if none exists yet
        if (!autoLockFile.exists()) {
            // Q1 is the default, and Q2 is chosen only when the console reports a Q2 version. For
            // example, a Q2 console gets a copy of /resources/Q2/data/autolock.nmr.
            String consoleType = "Q1";
            if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
                consoleType = "Q2";
            }
    		ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/" + consoleType + "/data/" + nmrfile,
					autoPath.getAbsolutePath(), false);
        }

		// The module loads asynchronously, so start returns without waiting for the script to
		// finish loading.
		ScriptEngineUtil.executeAsync("loadModule('/AutoLock/AutoLockCommand')");

		// The service is registered with no properties, so consumers find it by the
		// IAutoLockCommand interface name alone.
		context.registerService(IAutoLockCommand.class.getName(), new AutoLockCommand(), null);
	}

	/**
	 * Removes both engines' modules for PLUGIN_ID, then the listeners and parameters, then clears
	 * the instance, and only then lets the superclass stop.
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop lock bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		JythonEngineUtil.removePluginModules(PLUGIN_ID);

		LockManager.getInstance().removeLockListener();
		LockParamManager.getInstance().disposeParams();
		LockParamManager.getInstance().removeSolventListener();
        LockCalibrateManger.getInstance().removeListener();

		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Returns null before start runs and again after stop.
		return plugin;
	}

	/**
	 * Returns null until start has stored the context.
	 */
	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	private void initLockFile() {
		LockCalibrateManger.getInstance().copyLockCalibrate2System();
	}
}
