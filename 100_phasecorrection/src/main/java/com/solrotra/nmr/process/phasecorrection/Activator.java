/*
 * Registers the phase correction bundle's services with OSGi and looks up the algorithm factory
 * for other code. start loads the script module, keeps the bundle context in a static field and
 * registers the Python and JS phase command services. stop reverses this: it removes the script
 * modules, unregisters both services and clears the shared instance. getAlgorithm reads the stored
 * context, so it only works after start has run.
 */
package com.solrotra.nmr.process.phasecorrection;

import com.solrotra.nmr.common.interfaces.IAutoPhaseCorrection;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.phasecorrection.algorithm.JsPhaseCommand;
import com.solrotra.nmr.process.phasecorrection.py.PyPhaseCommand;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.phasecorrection"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Set in start and read by getAlgorithm; it stays null before the bundle starts, so
	 * getAlgorithm would fail on it.
	 */
	private static BundleContext osgiContext;

	/**
	 * Kept so stop can unregister each service; null until start registers it, which the null
	 * checks in stop allow for.
	 */
	private static ServiceRegistration<IPyPhaseCmd> pyService = null;
	private static ServiceRegistration<IAutoPhaseCorrection> jsService = null;

	public Activator() {
	}
	
	/**
	 * The shared instance is set only after super.start succeeds; both services are registered
	 * with no properties.
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.phasecorrection bundle");
		super.start(context);
		plugin = this;
		
		//load js
		ScriptEngineUtil.executeAsync("loadModule('/Process/Phase');");
		
		osgiContext = context;
		pyService = context.registerService(IPyPhaseCmd.class,new PyPhaseCommand(), null);

		jsService=context.registerService(IAutoPhaseCorrection.class,new JsPhaseCommand(), null);
		
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.phasecorrection bundle");
		// Script modules of this plugin are removed first, then the services are unregistered,
		// then the shared instance is cleared before super.stop.
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		
		if(pyService != null){
			pyService.unregister();
		}
		
		if(jsService != null){
			jsService.unregister();
		}
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Looks the factory up by class name and returns null with an error log if there is no
	 * reference or no service object. Once getService has been called, ungetService runs on both
	 * the failure path and the success path, releasing the usage count; the algorithm it returns
	 * stays with the caller after that.
	 */
	public static IAlgorithm getAlgorithm(){
		//get run-time service
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if(ref == null){
			//log
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory)osgiContext.getService(ref);
		if(factory == null){
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}
		
		IAlgorithm algorithmImp = factory.getAlgorithm();
		
		osgiContext.ungetService(ref);
		return algorithmImp;
	}
}
