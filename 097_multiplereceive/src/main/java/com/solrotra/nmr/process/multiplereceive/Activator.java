/*
 * Bundle activator: start prints a message, runs the platform start, stores this instance for
 * getDefault, then asks the script engine to load the 'Multiple Receive' module without waiting
 * for it. Stop clears the shared instance before the platform stop.
 */
package com.solrotra.nmr.process.multiplereceive;

import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.multiplereceive"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.multiplereceive bundle");
		super.start(context);
		plugin = this;
		ScriptEngineUtil.executeAsync("loadModule('Multiple Receive');");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.multiplereceive bundle");
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and again after stop.
		return Activator.plugin;
	}

}
