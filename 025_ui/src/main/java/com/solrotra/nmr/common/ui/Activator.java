package com.solrotra.nmr.common.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the common UI bundle. It keeps the bundle context, through which ExpCatalog looks
 * up the database service.
 */
public class Activator implements BundleActivator {

	/**
	 * Set in start and cleared in stop, so getContext returns null whenever the bundle is not
	 * active.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
	}

}
