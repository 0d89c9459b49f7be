/*
 * Starts the bundle by recording its OSGi context and shared instance, then queues two script
 * modules for loading. getAlgorithm uses the recorded context to find the algorithm factory
 * service, take one algorithm from it and release the service reference, so it depends on start
 * having run first.
 */
package com.solrotra.nmr.process.eliminatet1noise;

import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.eliminatet1noise"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * Set in start and read by the static getAlgorithm; stop clears plugin but leaves this field
	 * set.
	 */
	private static BundleContext osgiContext;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start process.eliminatet1noise bundle");
		super.start(context);
		osgiContext = context;
		plugin = this;
		// Both loads go through executeAsync, so start returns without waiting for the modules to
		// be available.
		ScriptEngineUtil.executeAsync("loadModule('/EliminateT1Noise/T1Command');");
		ScriptEngineUtil.executeAsync("loadModule('/EliminateT1Noise/T1CommandV2');");
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.eliminatet1noise bundle");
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
	
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		} 
		
		IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext.getService(ref);
		if (factory == null) {	
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			// The reference is released on this failure path as well as after a successful lookup,
			// so each getService call is balanced by an ungetService.
			osgiContext.ungetService(ref);
			return null;
		}
		
		IAlgorithm algorithmImp = factory.getAlgorithm();
		osgiContext.ungetService(ref);
		return algorithmImp;
	}
}
