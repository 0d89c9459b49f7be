/*
 * Starts and stops the plug-in bundle. On start it stores itself and the bundle context in static
 * fields, then publishes a drawing service and an IST reconstruction service in the OSGi registry.
 * On stop it clears the shared instance and withdraws the IST registration. getAlgorithm reads the
 * stored context, so it only works after start has run.
 */
package com.solrotra.nmr.process.istreconstruct;

import com.solrotra.nmr.common.interfaces.IISTService;
import com.solrotra.nmr.common.interfaces.ISwtDrawing;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.istreconstruct.controller.ShowDataController;
import com.solrotra.nmr.process.istreconstruct.service.ISTService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.istreconstruct"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	// The shared bundleContext
	private static BundleContext osgiContext;

	public Activator() {

	}

	/**
	 * Keeps the IST service registration so that stop can withdraw it. It stays null until start
	 * reaches that registration.
	 */
	ServiceRegistration serviceReg = null;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.istreconstruct bundle");
		super.start(context);
		plugin = this;
		osgiContext = context;

		// Other bundles can look up ISwtDrawing to have a float array shown in a dialog.
		context.registerService(ISwtDrawing.class, new ShowDataController(), null);

		ISTService ist = new ISTService();
		serviceReg = context.registerService(IISTService.class, ist, null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		if (serviceReg != null) {
			serviceReg.unregister();
		}
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Looks up the algorithm factory service, asks it for one algorithm, and releases the factory
	 * reference before returning. It logs and returns null when no factory is registered or the
	 * service cannot be obtained. Each successful lookup is paired with an ungetService call on
	 * every exit path.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if (null == ref) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory algorithmFactory = (IAlgorithmFactory) osgiContext.getService(ref);
		if (null == algorithmFactory) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}

		IAlgorithm algorithmImp = algorithmFactory.getAlgorithm();
		osgiContext.ungetService(ref);
		return algorithmImp;
	}
}
