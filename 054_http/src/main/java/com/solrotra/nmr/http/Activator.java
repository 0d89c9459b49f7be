/*
 * Registers one NMRHttpImp as the OSGi INMRHttp service when the bundle starts. On stop, it looks
 * that service up again through its registration, stops its HTTP client and server, and then
 * unregisters it.
 */
package com.solrotra.nmr.http;

import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    ServiceRegistration regService = null;
    public Activator() {}

    public void start(BundleContext context) throws Exception {
        System.out.println("start http bundle!");	
        initConfig();
        regService = context.registerService(INMRHttp.class.getName(), new NMRHttpImp(), null);
    }

    public void stop(BundleContext context) throws Exception {
        System.out.println("stop http bundle!");  
        ServiceReference ref = regService.getReference();
        if (ref != null) {
            INMRHttp httpService = (INMRHttp) context.getService(ref);
            if (httpService != null) {
                httpService.stopHttpClient();
                httpService.stopHttpServer();
            }
        }
        // Unregistering comes last because getReference throws IllegalStateException once the
        // registration is gone, so the lookup above must run first.
        regService.unregister();
    }

    private void initConfig() {
    }
}
