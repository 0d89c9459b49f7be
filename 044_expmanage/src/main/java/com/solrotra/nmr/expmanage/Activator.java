/*
 * On bundle start, registers an ExpCommand service under the IExpCommand interface name, queues
 * two script modules to load, attaches HTTP listeners for acquired FIDs and for receiver gain, and
 * links the experiment-queue and acquiring-experiment singletons to the bundle context with each
 * set as its own data listener. Start then copies a configuration file into the console config
 * directory. Stop removes the script modules, data listeners and HTTP listeners, then clears the
 * shared instance. The static plugin and osgiContext fields are filled by start and read through
 * getDefault and getOsgiContext.
 */
package com.solrotra.nmr.expmanage;

import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.expmanage.exp.ExpAcquManage;
import com.solrotra.nmr.expmanage.exp.ExpDequeManage;
import com.solrotra.nmr.expmanage.handler.AcquiredFidHandler;
import com.solrotra.nmr.expmanage.handler.NewRxgainHandler;
import com.solrotra.nmr.expmanage.methods.ExpCommand;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.expmanage"; //$NON-NLS-1$
	private static Logger logger = LoggerFactory.getLogger(Activator.class);

	// The shared instance
	private static Activator plugin;
	/**
	 * Null until start runs; stop does not reset it.
	 */
	private static BundleContext osgiContext = null;
	/**
	 * Created in start; stop calls removeHttpListener on it and on autoRxgainHandler, so stop
	 * assumes start got past both handler creations.
	 */
	private AcquiredFidHandler acquFidHandler = null;
	
	private NewRxgainHandler autoRxgainHandler =null;

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start expmanage bundle");
		super.start(context);
		// Set before the service and listeners are registered, so code they reach can already get
		// the instance through getDefault.
		plugin = this;
		osgiContext = context;
		context.registerService(IExpCommand.class.getName(), new ExpCommand(), null);

		// executeAsync returns without waiting, so start can finish before either module has
		// loaded.
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/ExpCommand')");
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/ExpEditerCommand')");
		// add acquired fid listener
		acquFidHandler = new AcquiredFidHandler();
		acquFidHandler.addHttpListener(); 
		
		// add autoRxgain handler
		autoRxgainHandler = new NewRxgainHandler();
		autoRxgainHandler.addHttpListener();

		// experiment queue listener
		ExpDequeManage.getInstance().setContext(context);
		// Context first, then the listener; the manager is its own listener.
		ExpDequeManage.getInstance().setExpDequeDataListener(ExpDequeManage.getInstance());


		// acquiring experiments listener
		ExpAcquManage.getInstance().setContext(context);
		ExpAcquManage.getInstance().setExpAcquDataListener(ExpAcquManage.getInstance());

		// The boolean returned by initParam is ignored.
		initParam();
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop expmanage bundle");
		// Removes the modules both script engines registered under this bundle's ID.
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		JythonEngineUtil.removePluginModules(PLUGIN_ID);
		ExpDequeManage.getInstance().removeExpDequeDataListener();
		ExpAcquManage.getInstance().removeExpAcquDataListener();
		acquFidHandler.removeHttpListener();
		autoRxgainHandler.removeHttpListener();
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

	private boolean initParam() {
		// The Q2 console variant reads Sw2.txt instead; either resource is copied from this bundle
		// into the config directory that matches the console version reported by CompManager.
		String swFilePath = "/configure/Sw.txt";
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			swFilePath = "/configure/Sw2.txt";
		}
		File swInSystemPath = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion());
		ConfigFileManager.copyFileToSystemPath(getClass(), swFilePath, swInSystemPath.getAbsolutePath(), false);

		return true;
	}
}
