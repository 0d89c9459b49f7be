package com.solrotra.nmr.process.diagram2d;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	/** the plugin's id */
	
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.diagram2d";

	/** the singleton instance */
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator(){
	
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start process.diagram2d bundle");
		super.start(context);
		// The shared instance is set only after super.start returns, so getDefault returns null
		// until start has finished.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.diagram2d bundle");
		// Cleared before super.stop, so getDefault returns null while shutdown runs.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
