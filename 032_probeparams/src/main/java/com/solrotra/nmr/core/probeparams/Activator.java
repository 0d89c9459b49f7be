/*
 * Starts and stops the probe-parameter bundle. On start it keeps the bundle context in a static
 * field, asks the script engine to load the GetProbeParams module, and registers a
 * ProbeParamsManager as the IPyGetProbeCmd service. On stop it removes this plugin's script
 * modules. getAlgorithm reads the stored context, so it can only be used after start has run.
 */
package com.solrotra.nmr.core.probeparams;

import com.solrotra.nmr.common.interfaces.py.IPyGetProbeCmd;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 */

public class Activator implements BundleActivator {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.core.probeparams";

    // The shared instance
    private static Activator plugin;

    /**
     * Set by start and read by getAlgorithm; until start runs it is null, and getAlgorithm would
     * then throw NullPointerException.
     */
    private static BundleContext osgiContext = null;

    private static Logger log = NmrLog4j.log("");

    ServiceRegistration regService = null;

    /**
     * The constructor
     */
    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
	System.out.println("start core.probeparams bundle");
	plugin = this;
	Activator.osgiContext = context;

	ScriptEngineUtil.executeAsync("loadModule('GetProbeParams')");
	context.registerService(IPyGetProbeCmd.class.getName(),
		new ProbeParamsManager(), null);

    }

    @Override
    public void stop(BundleContext context) throws Exception {
	System.out.println("stop core.probeparams bundle");
	ScriptEngineUtil.removePluginModules(PLUGIN_ID);
	plugin = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
	return plugin;
    }

    /**
     * Looks up the algorithm factory again on each call, asks it for an IAlgorithm, then releases
     * the service reference. It logs an error and returns null when no factory is registered or
     * the reference yields none.
     */
    public static IAlgorithm getAlgorithm() {
	ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class
		.getName());
	if (ref == null) {
	    log.error("IAlgorithmFactory is not exist");
	    return null;
	}

	IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext
		.getService(ref);
	if (factory == null) {
	    log.error("AlgorithmFactory is null");
	    osgiContext.ungetService(ref);
	    return null;
	}
	IAlgorithm algorithmImp = factory.getAlgorithm();
	// Releases the reference taken above.
	osgiContext.ungetService(ref);
	return algorithmImp;
    }
}
