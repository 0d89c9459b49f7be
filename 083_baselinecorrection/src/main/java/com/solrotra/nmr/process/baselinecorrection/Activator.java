/*
 * Starts and stops the baseline-correction plugin bundle. On start it keeps the plugin instance
 * and bundle context in static fields, queues two script modules for loading, and registers a
 * PyBaselineCommand service under the IPyBaseLineCmd name. getAlgorithm uses the stored context,
 * so it works only after start has run. On stop the plugin's script modules are removed and the
 * instance is cleared.
 */
package com.solrotra.nmr.process.baselinecorrection;

import com.solrotra.nmr.common.interfaces.py.IPyBaseLineCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.baselinecorrection.py.PyBaselineCommand;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.baselinecorrection";

	private static Activator plugin;
	private static BundleContext osgiContext;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start process.baselinecorrection bundle");
		super.start(context);
		plugin = this;
		// getAlgorithm dereferences osgiContext, so it must be set here before any algorithm
		// lookup happens.
		osgiContext = context;
		ScriptEngineUtil.executeAsync("loadModule('/Process/Baseline');");
		ScriptEngineUtil.executeAsync("loadModule('/Process/AutoCorrectBaseline');");
		context.registerService(IPyBaseLineCmd.class.getName(), new PyBaselineCommand(), null);
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.baselinecorrection bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Looks up the factory service on each call and takes one algorithm from it. It logs and
	 * returns null when no factory is registered or the service cannot be obtained, and callers
	 * treat null as "cannot correct". Each path that obtained the service ungets it before
	 * returning.
	 */
	public static IAlgorithm getAlgorithm() {
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if (ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory) osgiContext.getService(ref);
		if (factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}
		IAlgorithm algorithmImp = factory.getAlgorithm();
		osgiContext.ungetService(ref);
		return algorithmImp;
	}

}
