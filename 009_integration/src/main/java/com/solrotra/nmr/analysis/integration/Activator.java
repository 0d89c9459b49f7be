/*
 * Bundle activator for the integration plug-in. On start it registers a new PyIntergtationCmd with
 * the OSGi service registry under IPyIntegrationCmd and stores itself as the shared instance that
 * getDefault returns. On stop it clears that instance.
 */
package com.solrotra.nmr.analysis.integration;

import com.solrotra.nmr.analysis.integration.pycommands.PyIntergtationCmd;
import com.solrotra.nmr.common.interfaces.py.IPyIntegrationCmd;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    //The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.integration";
    //The shared instance
    private static Activator plugin;

    public Activator() {
    }

    public void start(BundleContext context) throws Exception {
        System.out.println("start analysis.integration bundle");
        super.start(context);

        // The service is registered with no properties, after the superclass has started and
        // before the shared instance is set.
        context.registerService(IPyIntegrationCmd.class, new PyIntergtationCmd(), null);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        System.out.println("stop analysis.integration bundle");
        // The shared instance is cleared before the superclass stops, so getDefault returns null
        // from this point on.
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}
