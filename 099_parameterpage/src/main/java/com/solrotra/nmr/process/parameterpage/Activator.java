package com.solrotra.nmr.process.parameterpage;

import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.parameterpage";  //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	public static BundleContext context = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.parameterpage bundle");
		super.start(context);
		plugin = this;
		
		// Queued without waiting so bundle start is not held up; stop() removes this plug-in's
		// script modules again through removePluginModules.
		ScriptEngineUtil.executeAsync("loadModule('/ParameterPage/UIParaJSFunc');");
		// The static context is published only after super.start and the script call, so code
		// reading it earlier sees null.
		Activator.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.parameterpage bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		// Cleared before super.stop, so getDefault() returns null from here on.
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
