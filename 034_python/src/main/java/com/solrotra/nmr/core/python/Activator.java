/*
 * Tracks the plug-in's single running instance: start stores it in a static field after the
 * superclass starts, and stop clears it before the superclass stops, so getDefault returns null
 * whenever the bundle is not active.
 */
package com.solrotra.nmr.core.python;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.core.python.ui";
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start python.ui bundle");
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static Activator getDefault() {
		return plugin;
	}
}
