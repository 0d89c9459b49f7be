package com.solrotra.nmr.analysis.util;

import com.solrotra.nmr.analysis.util.commands.py.PyAttValueCmd;
import com.solrotra.nmr.common.interfaces.py.IPyAttValueCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.util"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// getDefault returns this instance only from the assignment below until stop; it is null
		// before start and after stop.
		System.out.println("start analysis.util bundle");
		super.start(context);
		plugin = this;
		
		ScriptEngineUtil.executeAsync("loadModule('AttValue');");
		// Registers the command object under IPyAttValueCmd so other bundles can look it up; no
		// service properties are attached.
		context.registerService(
				IPyAttValueCmd.class, new PyAttValueCmd(), null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.util bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		// Cleared before super.stop, so getDefault no longer returns this instance while the
		// bundle shuts down.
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
