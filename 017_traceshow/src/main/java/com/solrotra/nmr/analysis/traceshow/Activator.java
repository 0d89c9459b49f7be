/*
 * Bundle activator that, on start, stores itself and its bundle context in static fields, runs a
 * script asynchronously to load an export module, and registers a PyTraceUtilCmd service under
 * IPyTraceUtilCmd. getAlgorithm then uses the stored context to look up the IAlgorithmFactory
 * service, ask it for an IAlgorithm and release the service again. getAlgorithm therefore relies
 * on start having run first.
 */
package com.solrotra.nmr.analysis.traceshow;

import com.solrotra.nmr.analysis.traceshow.pycommands.PyTraceUtilCmd;
import com.solrotra.nmr.common.interfaces.py.IPyTraceUtilCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.traceshow"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;
    /**
     * Set in start and read by getAlgorithm, so getAlgorithm must not be called before the bundle
     * has started.
     */
    private static BundleContext osgiContext;

    @Override
    public void start(BundleContext context) throws Exception {
        System.out.println("start trace util bundle");
        super.start(context);
        plugin = this;
        osgiContext = context;
        // The script is executed asynchronously, so start returns without waiting for the module
        // to load.
        ScriptEngineUtil.executeAsync("loadModule('/Analysis/export1dArray');");

        // register python service
        context.registerService(IPyTraceUtilCmd.class, new PyTraceUtilCmd(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        System.out.println("stop trace util bundle");
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static IAlgorithm getAlgorithm() {
        // The factory is looked up by its class name, and the reference is null when no such
        // service is registered.
        ServiceReference serviceRef = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
        if (serviceRef == null) {
            NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
            return null;
        }

        IAlgorithmFactory algorithmFactory = (IAlgorithmFactory) osgiContext.getService(serviceRef);
        if (algorithmFactory == null) {
            NmrDPLog.proLogger().error("AlgorithmFactory is null");
            // release the unusable service reference
            osgiContext.ungetService(serviceRef);
            return null;
        }

        IAlgorithm algorithm = algorithmFactory.getAlgorithm();
        // The service is released as soon as the algorithm is obtained. Each call therefore makes
        // its own get and unget pair and keeps no service reference between calls.
        osgiContext.ungetService(serviceRef);
        return algorithm;
    }
}
