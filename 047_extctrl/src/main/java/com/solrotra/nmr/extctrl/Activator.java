/*
 * Starts the external-control bundle. It creates one ExtCtrl, starts its package parse thread, and
 * registers it as the IExtCtrl service. On stop it ends that thread and clears the shared context.
 */
package com.solrotra.nmr.extctrl;

import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	
	/**
	 * Set in start and cleared in stop, so getContext returns null while the bundle is stopped.
	 */
	public static BundleContext context = null;
	static BundleContext getContext() {
		return context;
	}

	ServiceRegistration regService = null;
	private ExtCtrl extCtrl = null;
	
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		System.out.println("start extctrl bundle");
		
		extCtrl = new ExtCtrl(bundleContext);
		
		//Start external control package parse thread.
		extCtrl.startExtCtrlPkgParseThread();
		
		//registerService
		regService = context.registerService(IExtCtrl.class.getName(), extCtrl, null);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop extctrl bundle");
		
		//Stop external control package parse thread.
		if(extCtrl != null)
			extCtrl.stopExtCtrlPkgParseThread();
		
		// The framework unregisters services registered through this context when the bundle
		// stops.
		context = null;
	}
}
