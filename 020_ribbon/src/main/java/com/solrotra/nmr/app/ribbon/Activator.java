/*
 * Registers one RibbonLifecycleServiceImpl as the IRibbonLifecycle OSGi service when the bundle
 * starts and withdraws it when the bundle stops. The stored registration handle is what links the
 * two calls.
 */
package com.solrotra.nmr.app.ribbon;

import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;
import com.solrotra.nmr.app.ribbon.interfaces.impl.RibbonLifecycleServiceImpl;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

public class Activator implements BundleActivator {

	private static final Logger logger = LoggerFactory.getLogger(Activator.class);

	private ServiceRegistration<?> lifecycleRegistration;

	@Override
	public void start(BundleContext context) throws Exception {
		logger.info("Ribbon plugin starting, registering IRibbonLifecycle service");
		
		// Register IRibbonLifecycle service
		RibbonLifecycleServiceImpl serviceImpl = new RibbonLifecycleServiceImpl();
		// Registered under the interface's class name with no service properties, so consumers can
		// look it up by IRibbonLifecycle.
		lifecycleRegistration = context.registerService(
				IRibbonLifecycle.class.getName(), serviceImpl, null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		logger.info("Ribbon plugin stopping");
		
		// The null check and reset stop a second unregister if stop runs twice, or if start failed
		// before registering.
		if (lifecycleRegistration != null) {
			lifecycleRegistration.unregister();
			lifecycleRegistration = null;
		}
	}
}
