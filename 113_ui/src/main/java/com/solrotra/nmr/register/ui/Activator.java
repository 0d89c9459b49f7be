/*
 * Keeps the bundle's activator instance and its OSGi context in static fields, so that other code
 * can reach the context through getContext.
 */
package com.solrotra.nmr.register.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.register";

	private static Activator plugin;
	
	private static BundleContext osgiContext = null;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start register.ui bundle");
		// The context is stored before super.start runs, so getContext already returns it while
		// the plug-in is starting.
		osgiContext = context;
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop register bundle");
		plugin = null;
		super.stop(context);
	}


	public static BundleContext getContext() {
		return osgiContext;
	}

	
}
