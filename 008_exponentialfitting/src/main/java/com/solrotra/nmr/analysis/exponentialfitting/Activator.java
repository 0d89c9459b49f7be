/*
 * Bundle activator that records the running plug-in instance and its bundle context on start, and
 * clears the instance on stop. The stored context is used to look up an IAlgorithmFactory service
 * and return the algorithm it provides. getAlgorithm reads the static context field, so it depends
 * on start having run first.
 */
package com.solrotra.nmr.analysis.exponentialfitting;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.exponentialfitting"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Set in start and not cleared in stop, so getContext and getAlgorithm keep the last context
	 * after the bundle stops.
	 */
	private static BundleContext context;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.exponentialfitting bundle");
		super.start(context);
		plugin = this;
		Activator.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.exponentialfitting bundle");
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
	
	public static IAlgorithm getAlgorithm() {
		// The service is looked up by the interface's class name; a null reference means no
		// factory is registered, so the method logs and returns null.
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());
		if(ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = 
				(IAlgorithmFactory) context.getService(ref);
		if(factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			context.ungetService(ref);
			return null;
		}
		// The service is released right after the algorithm is obtained, so the returned object is
		// held without keeping a service reference.
		IAlgorithm algorithmImp = factory.getAlgorithm();
		context.ungetService(ref);
		
		return algorithmImp;
	}
}
