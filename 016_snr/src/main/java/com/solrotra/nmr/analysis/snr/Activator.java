/*
 * Runs the SNR plug-in's life cycle. On start it stores the shared instance and asks the script
 * engine to load the "/Analysis/Snr" module without waiting. It then registers a PySnrCmd as the
 * IPySnrCmd OSGi service and keeps the bundle context in a static field. On stop it removes this
 * plug-in's script modules and clears the shared instance. getAlgorithm uses the stored context to
 * find the IAlgorithmFactory service and returns that factory's algorithm, or logs an error and
 * returns null when either is missing.
 */
package com.solrotra.nmr.analysis.snr;

import com.solrotra.nmr.analysis.snr.pycommands.PySnrCmd;
import com.solrotra.nmr.common.interfaces.py.IPySnrCmd;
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
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.snr";

	// The shared instance
	private static Activator plugin;

	/**
	 * Set only at the end of start; stop leaves it unchanged.
	 */
	private static BundleContext context;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.snr bundle");
		super.start(context);

		plugin = this;
		String path = "/Analysis/Snr";
		// The path is placed inside single quotes, so it must not itself contain a quote.
		ScriptEngineUtil.executeAsync("loadModule('"+path+"');");
		IPySnrCmd snrCmd = new PySnrCmd();
		context.registerService(IPySnrCmd.class, snrCmd,  null);
		// getAlgorithm reads this static context, so it works only after start
		// has run.
		Activator.context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.snr bundle");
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

	/**
	 * Looks up the factory anew on each call and releases the service before returning, so callers
	 * keep only the algorithm, never the factory.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory =
				(IAlgorithmFactory) context.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			// Releases the reference obtained by getService even when it gave null, keeping the
			// service use count balanced.
			context.ungetService(ref);
			return null;
		}
		IAlgorithm algorithm = factory.getAlgorithm();
		context.ungetService(ref);
		return algorithm;
	}

}
