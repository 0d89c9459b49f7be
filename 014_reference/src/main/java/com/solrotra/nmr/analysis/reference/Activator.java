/*
 * Starts and stops the reference bundle. On start it stores the plug-in instance and bundle
 * context in statics, adds a calibration listener to the shared listener registry, queues the
 * calibration script module for loading and registers a PyRefCmd service under IPyRefCmd. On stop
 * it removes the listener and this plug-in's script modules, then clears the shared instance.
 * getAlgorithm looks up the algorithm factory through the stored context on each call, asks it for
 * one algorithm and then releases the service.
 */
package com.solrotra.nmr.analysis.reference;

import com.solrotra.nmr.analysis.reference.command.py.PyRefCmd;
import com.solrotra.nmr.analysis.reference.handlers.CalibrateListener;
import com.solrotra.nmr.common.interfaces.py.IPyRefCmd;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.reference"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;	
	private CalibrateListener calibListener = null;
		
	/**
	 * Public and static so that the static getAlgorithm can reach it without an Activator
	 * instance.
	 */
	public static BundleContext context;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.reference bundle");
		// The base plug-in is started before any of this bundle's state is set up.
		super.start(context);
		plugin = this;

		calibListener = new CalibrateListener();
		
		// getAlgorithm reads this static context, so it works only after start
		// has run.
		Activator.context = context;
		NmrListeners.getInstance().addCalibrateListener(calibListener);
		// Runs asynchronously, so start returns without waiting for the module to load.
		ScriptEngineUtil.executeAsync("loadModule('/Process/Calibration');");
		// Registered with no service properties, and the returned registration is not kept.
		context.registerService(IPyRefCmd.class, new PyRefCmd(), null);	
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.reference bundle");
		NmrListeners.getInstance().removeCalibrateListener();
		// Removes the script modules recorded under this plug-in's ID.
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
	 * Returns null, after logging an error, when no factory service is registered or its service
	 * object cannot be obtained.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());

		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}

		IAlgorithmFactory factory = (IAlgorithmFactory) context.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			// Releases the reference before the early return, just as the normal path does after
			// taking the algorithm.
			context.ungetService(ref);

			return null;
		}

		IAlgorithm algorithmImp = factory.getAlgorithm();

		context.ungetService(ref);

		return algorithmImp;
	}
}
