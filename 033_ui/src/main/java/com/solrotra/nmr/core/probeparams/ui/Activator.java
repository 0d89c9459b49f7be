package com.solrotra.nmr.core.probeparams.ui;

import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.core.probeparams.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start core.probeparams.ui bundle");
		super.start(context);
		// Set only after super.start, so getDefault returns non-null only while the bundle is
		// started.
		plugin = this;
		// The module load runs asynchronously, so start returns before JsProbeCommand is available
		// to scripts.
		ScriptEngineUtil.executeAsync("loadModule('JsProbeCommand')");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop core.probeparams.ui bundle");
		plugin = null;
		// Script modules are removed while the bundle is still active, before super.stop.
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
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
