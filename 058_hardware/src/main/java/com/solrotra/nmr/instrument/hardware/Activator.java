/*
 * Records the plugin instance and the OSGi bundle context in static fields when the bundle starts,
 * passes the context to the HardwareManager singleton, and clears the instance on stop; the
 * context field is left as set.
 */
package com.solrotra.nmr.instrument.hardware;

import com.solrotra.nmr.instrument.hardware.manager.HardwareManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.hardware";
	private static Activator plugin;
	private static BundleContext osgiContext = null;
	public void start(BundleContext context) throws Exception {
		System.out.println("start hardware upgrade bundle");
		super.start(context);
		plugin = this;
		// UpdateDialog reads this static context to look up the experiment control service when it
		// opens and closes.
		osgiContext = context;
		HardwareManager.getInstance().setContext(context);
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop hardware upgrade bundle");
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}
}
