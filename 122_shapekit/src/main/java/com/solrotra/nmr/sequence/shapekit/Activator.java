package com.solrotra.nmr.sequence.shapekit;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Activator of the shape kit bundle. The view and the selective-experiment UI get the experiment
 * creation service (IExpCreate) through it. It places the shape configuration in the global config
 * folder, since 099 opens the view without ShapeKitHandler.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.sequence.shapekit"; //$NON-NLS-1$

	private static Activator plugin;

	private static BundleContext context;

	private static ServiceReference<IExpCreate> expServiceRef;

	private static IExpCreate expService;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		Activator.context = context;
		ConfigFileManager.copyFileToSystemPath(getClass(), "/resources/config/shape_parameters.xml",
				SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		synchronized (Activator.class) {
			releaseExpService();
		}
		plugin = null;
		Activator.context = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the registered IExpCreate service, or null when the bundle is not started or no
	 * service is registered.
	 */
	public static synchronized IExpCreate getNewExpService() {
		if (context == null) {
			return null;
		}
		if (expServiceRef != null && expServiceRef.getBundle() == null) {
			releaseExpService();
		}
		if (expService == null) {
			ServiceReference<IExpCreate> ref = context.getServiceReference(IExpCreate.class);
			if (ref == null) {
				return null;
			}
			IExpCreate service = context.getService(ref);
			if (service != null) {
				expServiceRef = ref;
				expService = service;
			}
		}
		return expService;
	}

	private static void releaseExpService() {
		if (expServiceRef != null && context != null) {
			context.ungetService(expServiceRef);
		}
		expServiceRef = null;
		expService = null;
	}
}
