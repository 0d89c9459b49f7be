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
	public static IExpCreate getNewExpService() {
		if (context == null) {
			return null;
		}
		ServiceReference<IExpCreate> ref = context.getServiceReference(IExpCreate.class);
		return ref == null ? null : context.getService(ref);
	}
}
