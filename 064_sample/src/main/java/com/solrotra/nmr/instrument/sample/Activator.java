/*
 * OSGi bundle activator for the sample plug-in. On start it keeps static handles to itself and to
 * the BundleContext, passes the context to SampleManager and has it add its HTTP listener, loads a
 * script module asynchronously, and registers a SampleCommand under the ISampleCommand name with
 * no properties. On stop it unloads this plug-in's script modules and clears the plug-in handle.
 */
package com.solrotra.nmr.instrument.sample;

import com.solrotra.nmr.common.interfaces.ISampleCommand;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.methods.SampleCommand;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.sample";

	private static Activator plugin;

	private static BundleContext osgiContext = null;

	/**
	 * Returns null until start has run, and the dialogs in this plug-in check for that before
	 * looking up services.
	 */
	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start instrument.sample bundle");
		super.start(context);
		plugin = this;
		// The context is stored before the SampleManager calls below, so getOsgiContext is already
		// non-null for anything that reads it during them.
		osgiContext = context;
		SampleManager.getInstance().setContext(osgiContext);
		SampleManager.getInstance().addHttpListener();
		ScriptEngineUtil.executeAsync("loadModule('/Sample/SampleCommand');");
		context.registerService(ISampleCommand.class.getName(),
				new SampleCommand(), null);

	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop instrument.sample bundle");
		ScriptEngineUtil
				.removePluginModules(Activator.PLUGIN_ID);
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
