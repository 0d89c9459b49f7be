/*
 * Keeps the running plugin instance in a static field: start records it after the superclass
 * start, stop clears it before the superclass stop, and getDefault returns it, which is null
 * outside that window.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.multiplespecdisplay";
	// The shared instance
	private static Activator plugin;


	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.multispecdisplay bundle");
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.multispecdisplay bundle");
		plugin = null;
		super.stop(context);
	}


	public static Activator getDefault() {
		return plugin;
	}

	
}
