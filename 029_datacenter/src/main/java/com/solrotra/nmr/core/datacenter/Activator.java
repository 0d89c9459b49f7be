/*
 * Logs a debug line when the OSGi framework starts this bundle and again when it stops it; it sets
 * up no services or state.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator implements BundleActivator {

	private static Logger logger = LoggerFactory.getLogger(Activator.class);

	public Activator(){
		
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		logger.debug("start system parameter bundle!");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		logger.debug("stop system parameter bundle!");
	}

}
