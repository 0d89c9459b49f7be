/*
 * Keeps the running plug-in instance and its bundle context in static fields so that other classes
 * can reach OSGi services through getContext(). Start loads a script module asynchronously. Stop
 * clears the instance and removes the script modules registered under this plug-in ID.
 */
package com.solrotra.nmr.esign;

import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.esign";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Stop clears only plugin, so getContext() keeps returning the last context even after
	 * getDefault() returns null.
	 */
	private static BundleContext context;
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		System.out.println("start esign bundle!");
		plugin = this;
		context = bundleContext;
		
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/EsignCommand')");
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		plugin = null;
		System.out.println("stop esign bundle!");
		
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getContext() {
		return context;
	}
}
