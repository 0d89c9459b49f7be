/*
 * Runs as an OSGi bundle activator. On start it keeps the bundle context in a static field and
 * registers a new MapperAlgorithmFactoryImp under the IMapperAlgorithmFactory name. On stop it
 * clears that context and unregisters the service again.
 */
package com.solrotra.nmr.algorithm.mapper;

import com.solrotra.nmr.common.interfaces.algorithm.IMapperAlgorithmFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	/**
	 * Set in start and cleared in stop, so getContext returns null before start and after stop.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	
	public static final String PLUGIN_ID = "com.solrotra.nmr.mapper";

	/**
	 * Kept so stop can unregister what start registered; it stays null if start never reached the
	 * registration.
	 */
	ServiceRegistration serviceReg = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {
		System.out.println("start algorithm.mapper bundle");
		context = bundleContext;
		IMapperAlgorithmFactory imp = new MapperAlgorithmFactoryImp();

		serviceReg = context.registerService(IMapperAlgorithmFactory.class.getName(), imp, null);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		Activator.context = null;
		if (null != serviceReg) {
			serviceReg.unregister();
		}
		
	}

}
