/*
 * Bundle activator that keeps the running plug-in instance in a static field for getDefault; the
 * field is set after the superclass start finishes and cleared before the superclass stop runs.
 */
package com.solrotra.nmr.process.tracemanager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.tracemanager";
	/**
	 * Null before start and after stop.
	 */
	private static Activator plugin;
	
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.tracemanager bundle");
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.tracemanager bundle");
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
