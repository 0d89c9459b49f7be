/*
 * Starts and stops the instrument bundle. On start it stores the bundle context in static fields,
 * prepares the Connection singleton, the solvent manager, a script module and the status bar
 * listeners. Unless processing-only mode is set, it also launches a ConnectionThread that watches
 * the console link. Stop undoes this: it closes the thread and removes the HTTP listeners before
 * clearing the shared instance. getAlgorithm looks up an algorithm factory service through the
 * stored context on every call, so start must have run first.
 */
package com.solrotra.nmr.instrument;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.instrument.connection.Connection;
import com.solrotra.nmr.instrument.connection.ConnectionThread;
import com.solrotra.nmr.instrument.manager.SolventManager;
import com.solrotra.nmr.instrument.status.SysStatusBar;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument";

	// The shared instance
	private static Activator plugin;
	/**
	 * Static so that Connection and ConnectionThread can reach it through getOsgiContext; it stays
	 * null until start runs and is not cleared by stop.
	 */
	private static BundleContext osgiContext = null;
	
	// 客户端
	private ConnectionThread connThread = null;
	private static Logger log = NmrLog4j.log("");

	/**
	 * The constructor
	 */
	public Activator() {
	}
	
	ServiceRegistration regService = null;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext) 启动连接
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start instrument bundle");
		super.start(context);
		plugin = this;
		// Must be set before the Connection and ConnectionThread addHttpListener calls below,
		// because they read Activator.getOsgiContext(); with it still null they log "osgi context
		// is null" and return false.
		osgiContext = context;

		/** 客户端初始化，非仅处理模式下启动连接监视线程 */

		Connection.getInstance().setContext(context);
		Connection.getInstance().initConfigFile();
		Connection.getInstance().addHttpListener();

		SolventManager.getInstance().setContext(context);
		
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/ConsoleCommand')");
		
		SysStatusBar.getInstance().addStatusListener();
		SysStatusBar.getInstance().addHttpListener();
		SysStatusBar.getInstance().addMainUiRunningListener();

		// In processing-only mode connThread stays null, which is why stop checks it for null
		// before closing.
		if (! NmrGlobal.getInstance().isProcessOnly()) {
			connThread = new ConnectionThread();
			connThread.addHttpListener();
			connThread.start();
		}
		
		// A failed solvent check is only logged; start still completes.
		if (!NMRUtil.checkSolvent(NmrGlobal.getInstance().getSolvent())) {
    		log.error("The solvent is not present!");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop instrument bundle");

		// 关闭 客户端的 连接
		if (connThread != null) {
			connThread.removeHttpListener();
			// close only sets the thread's stop flag, so the thread ends at its next 100 ms poll
			// rather than at once.
			connThread.close();
		}
		
		ScriptEngineUtil.removePluginModules("com.solrotra.nmr.instrument");

		// Makes any wait thread started by connectConsole return on its next poll without changing
		// the system status.
		Connection.getInstance().stopWait();
		Connection.getInstance().removeHttpListener();

		SysStatusBar.getInstance().removeMainUiRunningListener();
		SysStatusBar.getInstance().removeHttpListener();
		SysStatusBar.getInstance().removeStatusListener();
		
		plugin = null;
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
	 * @return the osgiContext
	 */
	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	// IAlgorithm 得到 IAlgorithmFactory 从而得到 IAlgorithm
	public static IAlgorithm getAlgorithm() {
		// Dereferences osgiContext directly, so calling this before start has run throws a
		// NullPointerException.
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class
				.getName());

		if (ref == null) {
			log.error("IAlgorithmFactory is not exist");
			return null;
		}

		IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext
				.getService(ref);
		if (factory == null) {
			log.error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}

		// The factory is released right after it hands over the algorithm, so the caller uses the
		// returned object without the factory service being held.
		IAlgorithm algorithmImp = factory.getAlgorithm();
		
		osgiContext.ungetService(ref);

		return algorithmImp;
	}
}
