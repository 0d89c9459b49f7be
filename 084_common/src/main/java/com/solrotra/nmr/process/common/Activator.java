/*
 * Plugs the common processing bundle into the OSGi framework and serves as its static gateway to
 * other services. start keeps the singleton, asks the script engine to load two script modules,
 * stores the bundle context and registers two FT command services: a Python-side one under
 * IFtCommand and a script-side one under IAutoFtCommand. stop unloads the script modules kept
 * under this plugin's ID and clears the singleton. The static lookups getAlgorithm and getCommand
 * read the stored context, so they can only be called once start has run.
 */
package com.solrotra.nmr.process.common;

import com.solrotra.nmr.common.interfaces.IAutoFtCommand;
import com.solrotra.nmr.common.interfaces.py.IFtCommand;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.jscommands.JsFtCommand;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyFTCommand;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.common";

	// The shared instance
	private static Activator plugin;

	/**
	 * Set in start; getAlgorithm and getCommand both look services up through it.
	 */
	private static BundleContext osgiContext;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.common bundle");
		super.start(context);
		plugin = this;

		ScriptEngineUtil.executeAsync("loadModule('/Process/Ft');");
		// Load common Procession function
		ScriptEngineUtil.executeAsync("loadModule('/Process/SpecProcess');");

		osgiContext = context;
		// Both services are registered with no properties, under their interface names, which is
		// the key getCommand uses to find them.
		context.registerService(IFtCommand.class.getName(), new PyFTCommand(),
				null);
		context.registerService(IAutoFtCommand.class.getName(),
				new JsFtCommand(), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.common bundle");
		// Script modules are unloaded by plugin ID before the singleton is cleared and the
		// superclass stops.
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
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

	/**
	 * Returns null when no IAlgorithmFactory is registered or it cannot be obtained. On success
	 * the factory is released, and the algorithm it produced is returned.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class
				.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}

		IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext
				.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			// getService counts a use even when it yields null, so the reference is released
			// before returning.
			osgiContext.ungetService(ref);
			return null;
		}

		IAlgorithm algorithmImp = factory.getAlgorithm();
		// The factory is released right after it produces the algorithm; the returned algorithm is
		// used without the factory service being held.
		osgiContext.ungetService(ref);
		return algorithmImp;
	}

	/**
	 * On success the service stays acquired and the caller holds it.
	 */
	public static <T> T getCommand(Class<T> cmd) {
		// When several services share the name, OSGi returns the one with the highest ranking, and
		// on a tie the one registered first.
		ServiceReference<?> reference = osgiContext.getServiceReference(cmd
				.getName());
		if (reference == null) {
			NmrDPLog.proLogger().error(
					"Get " + cmd.getName()
							+ " Command Service Reference error");
			return null;
		}

		@SuppressWarnings("unchecked")
		T command = (T) osgiContext.getService(reference);
		if (command == null) {
			NmrDPLog.proLogger().error(
					"Get " + cmd.getName() + " Command Service error");
			osgiContext.ungetService(reference);
			return null;
		}

		return command;
	}
}
