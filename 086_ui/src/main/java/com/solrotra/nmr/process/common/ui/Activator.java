/*
 * Plugin activator that keeps its running instance in a static field. start sets the field only
 * after the superclass has started, and stop clears it before the superclass stops, so getDefault
 * returns null outside that window.
 */
package com.solrotra.nmr.process.common.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.common.ui";

	private static Activator plugin;
	
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start process.common.ui bundle");
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.common.ui bundle");
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	
}
