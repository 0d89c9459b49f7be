/*
 * Ties the resolution plug-in into the OSGi life cycle. On start it keeps the bundle context,
 * queues the script engine to load the '/Analysis/Res' module and registers a PyResCmd as the
 * IPyResCmd service. On stop it removes the script modules under PLUGIN_ID and clears the context.
 */
package com.solrotra.nmr.analysis.res;

import com.solrotra.nmr.common.interfaces.py.IPyResCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.res"; //$NON-NLS-1$

	private static BundleContext context;

	/**
	 * Returns the context saved by start, which is null before start runs and after stop.
	 */
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		System.out.println("start analysis.resolution bundle");
		context = bundleContext;
		// The load runs asynchronously, so the module may not be loaded yet when the service is
		// registered and start returns.
		ScriptEngineUtil.executeAsync("loadModule('/Analysis/Res');");
		context.registerService(IPyResCmd.class, new PyResCmd(), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop analysis.resolution bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		context = null;
	}

}
