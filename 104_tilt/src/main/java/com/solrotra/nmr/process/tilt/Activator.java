/*
 * Manages the tilt bundle's lifecycle. Starting the bundle records the shared instance, asks the
 * script engine to load the tilt JavaScript command module, and registers a PyTiltCmd as the
 * IPyTiltCmd OSGi service. Stopping removes this plug-in's script modules and clears the shared
 * instance.
 */
package com.solrotra.nmr.process.tilt;

import com.solrotra.nmr.common.interfaces.py.IPyTiltCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.tilt.pycommands.PyTiltCmd;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.tilt"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.tilt bundle");
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null until the bundle has
		// started, and again once stop has run.
		plugin = this;
		
		//加载插件的js模块
		ScriptEngineUtil.executeAsync("loadModule('JsTiltCommand')");
		context.registerService(IPyTiltCmd.class, new PyTiltCmd(), null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.tilt bundle");
		//卸载插件的js模块
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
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
