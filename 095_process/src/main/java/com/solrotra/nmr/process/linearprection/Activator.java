/*
 * Bundle activator that stores its instance and OSGi context on start, then looks up the
 * registered IAlgorithmFactory service to get an IAlgorithm and calls lpLoadDLL on it. The LP
 * worker tasks also call getAlgorithm, so start must have stored the context first.
 */
package com.solrotra.nmr.process.linearprection;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin{
		

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.linearprection";

	private static Activator plugin;
	private static BundleContext osgiContext;
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.linearprection bundle");
		super.start(context);  
		plugin = this;
		// This must be stored before getAlgorithm is called below, because getAlgorithm reads only
		// this static context.
		osgiContext = context;
		
		IAlgorithm alghorithm = getAlgorithm();
		if (alghorithm != null) {
			alghorithm.lpLoadDLL();
		}
	}
			
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.linearprection bundle");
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
		ServiceReference serviceRef = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if (serviceRef == null) {
			System.out.println("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory algorithmFactory = (IAlgorithmFactory) osgiContext.getService(serviceRef);
		if (algorithmFactory == null) {
			System.out.println("AlgorithmFactory is null");
			osgiContext.ungetService(serviceRef);
			return null;
		}
		IAlgorithm algorithm = algorithmFactory.getAlgorithm();
		// The factory reference is released once the algorithm has been obtained, and the
		// algorithm object itself is still returned to the caller.
		osgiContext.ungetService(serviceRef);
		return algorithm;
	}


}
