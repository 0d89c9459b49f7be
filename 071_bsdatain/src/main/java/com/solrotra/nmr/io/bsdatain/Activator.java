package com.solrotra.nmr.io.bsdatain;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the Bruker / SpinStudio import bundle. ConvertParaManager and convertPara
 * locate the bundled conversion-rule and config files (/config/..., /resource/...) through this
 * class.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
