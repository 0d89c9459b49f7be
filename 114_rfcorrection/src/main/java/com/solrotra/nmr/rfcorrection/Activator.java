/*
 * OSGi lifecycle entry for the RF correction bundle. On start it keeps the bundle context in a
 * static field, loads the RF check configuration, and then publishes an RfCheckCorrectManager as
 * the IRfCheckCorrect service. On stop it clears the context and withdraws that registration.
 */
package com.solrotra.nmr.rfcorrection;

import com.solrotra.nmr.consolecomm.interfaces.IRfCheckCorrect;
import com.solrotra.nmr.rfcorrection.util.RfCheckUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	private static BundleContext context;
	/**
	 * Holds the registration made in start so that stop can unregister the same service.
	 */
	private static ServiceRegistration sref;
	
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		System.out.println("start rfcorrection bundle");
		//初始化RF管理
		RfCheckUtils.getInstance().initConfig();
		// The configuration is loaded before registration, so a caller cannot obtain the service
		// before initConfig has run.
		sref = context.registerService(IRfCheckCorrect.class.getName(), new RfCheckCorrectManager(), null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		sref.unregister();
		System.out.println("stop rfcorrection bundle");
	}

}
