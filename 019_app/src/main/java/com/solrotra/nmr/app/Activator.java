package com.solrotra.nmr.app;

import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.app"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	private static BundleContext context;

	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		plugin = this;
		context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		plugin = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Reference of the ribbon lifecycle service that the ribbon bundle registers, or null when the
	 * bundle is not active or the service is not registered.
	 */
	public static ServiceReference<?> getRibbonServiceRef() {
		if (context == null) {
			return null;
		}
		return context.getServiceReference(IRibbonLifecycle.class.getName());
	}
}
