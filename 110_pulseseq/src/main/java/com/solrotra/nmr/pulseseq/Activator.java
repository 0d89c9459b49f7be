/*
 * Stores the bundle context when the OSGi framework starts this bundle, so that other classes can
 * look up services through it.
 */
package com.solrotra.nmr.pulseseq;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	/**
	 * This is null until start runs, and PulSeqFactory reads it on every lookup.
	 */
	public static BundleContext psContext = null;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start pulseseq bundle!");
		psContext = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop pulseseq bundle!");
	}
}
