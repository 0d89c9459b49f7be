/*
 * Bundle activator that stores the plug-in instance and its BundleContext in static fields when
 * the bundle starts, so that static helpers can reach them. getAlgorithm uses the stored context
 * to look up the IAlgorithmFactory service, asks it for an IAlgorithm, and releases the service
 * before returning either the algorithm or null. start must run before getContext or getAlgorithm
 * is used, because the context field is assigned only there.
 */
package com.solrotra.nmr.analysis.multiplets;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin{

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.multiplets";

	// The shared instance
	private static Activator plugin;
	/**
	 * Set only in start. getAlgorithm dereferences it without a check, so a call made before start
	 * throws a NullPointerException.
	 */
	private static BundleContext context;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.multiplets bundle");
		super.start(context);
		
		Activator.plugin = this;
		Activator.context = context;
		
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.multiplets bundle");
		Activator.plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Returns the IAlgorithm Implement. The IAlgorithmFactory service is released
	 * before returning.
	 * @return the IAlgorithm Implement
	 */
	public static IAlgorithm getAlgorithm(){
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());
		
		// A null reference means no IAlgorithmFactory service is registered. The error is logged
		// and the caller gets null.
		if (ref == null) {		
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory)context.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			// The reference was obtained, so it is released even though the service object came
			// back null.
			context.ungetService(ref);
			return null;
		}
		IAlgorithm algorithmImp = factory.getAlgorithm();
		// The algorithm is fetched before the factory service is released. The returned object
		// stays with the caller after the release.
		context.ungetService(ref);
		return algorithmImp;
	}
}
