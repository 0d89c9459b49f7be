package com.solrotra.nmr.process.symmetry;

import com.solrotra.nmr.common.interfaces.py.IPySymmetryCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.symmetry.pycommands.PySymmetryCmd;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.symmetry"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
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
		System.out.println("start process.symmetry bundle");
		super.start(context);
		// Set only after super.start succeeds, so getDefault() returns null until the bundle has
		// fully started.
		plugin = this;
		// load module
		ScriptEngineUtil.executeAsync("loadModule('/Process/SymmetryCosy');");
		// Both module loads, this one and the one above, are queued with executeAsync, so start()
		// does not wait for them to finish.
		ScriptEngineUtil.executeAsync("loadModule('/Process/SymmetryJ');");
		// register Service
		context.registerService(IPySymmetryCmd.class, new PySymmetryCmd(), null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.symmetry bundle");
		// Cleared before super.stop, so getDefault() already returns null while shutdown runs.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start() and after stop().
		return plugin;
	}

}
