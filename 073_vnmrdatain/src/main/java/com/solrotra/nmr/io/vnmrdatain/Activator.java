package com.solrotra.nmr.io.vnmrdatain;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the Varian import bundle. ConvertParaManager locates the bundled
 * conversion-rule files (/config/...) through this class.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
