/*
 * Bundle activator that keeps the bundle context in a static field and, on start, creates one
 * ExtCtrlSocket and registers it in the OSGi service registry under the IExtCtrlSocket interface
 * name, so other bundles reach sockets through that service.
 */
package com.solrotra.nmr.extctrl.socket;

import com.solrotra.nmr.consolecomm.interfaces.IExtCtrlSocket;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	/**
	 * Static so package code can read it via getContext(); stop() sets it back to null.
	 */
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	ServiceRegistration regService = null;
	
	private ExtCtrlSocket extCtrlSocket = null;
	
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		System.out.println("start extctrl socket bundle!");
		
		extCtrlSocket = new ExtCtrlSocket();
        regService = context.registerService(IExtCtrlSocket.class.getName(), extCtrlSocket, null);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop extctrl socket bundle!");
		Activator.context = null;
		
	}

}
