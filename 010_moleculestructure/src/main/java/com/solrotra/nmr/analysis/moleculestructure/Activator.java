/*
 * Plug-in activator for the molecule-structure bundle. start() prints a message, runs the
 * superclass start, then publishes this instance through getDefault(). stop() clears it before the
 * superclass stop, so getDefault() returns null outside that window.
 */
package com.solrotra.nmr.analysis.moleculestructure;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.moleculestructure";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.moleculestructure bundle");
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.moleculestructure bundle");
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
