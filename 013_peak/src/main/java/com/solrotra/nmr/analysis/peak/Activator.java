/*
 * Manages the peak plug-in's life cycle. start keeps the running instance and its bundle context
 * in static fields, asks the script engine asynchronously to load the '/Process/Peak' module, and
 * registers a PyPeakCmd as the IPyPeakCmd service. stop removes the plug-in's script modules and
 * clears the instance. getAlgorithm uses the stored context to look up the IAlgorithmFactory
 * service, so it can only work after start has run.
 */
package com.solrotra.nmr.analysis.peak;

import com.solrotra.nmr.analysis.peak.pycommands.PyPeakCmd;
import com.solrotra.nmr.common.interfaces.py.IPyPeakCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.peak";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Assigned at the end of start and read by getContext and getAlgorithm; it stays null until
	 * start completes.
	 */
	private static BundleContext context;
	
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.peak bundle");
		super.start(context);
		plugin = this;
		ScriptEngineUtil.executeAsync("loadModule('/Process/Peak');");
		context.registerService(IPyPeakCmd.class, new PyPeakCmd(), null);
		Activator.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.peak bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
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
	
	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Borrows the factory through the service registry, asks it for an algorithm, and releases the
	 * reference on every path after getService. It returns null with an error logged when no
	 * factory is registered or getService yields none.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory)context.getService(ref);
		if(factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			context.ungetService(ref);
			return null;
		}
		IAlgorithm algorithmImp = factory.getAlgorithm();
		context.ungetService(ref);
		return algorithmImp;
	}
}
