/*
 * Bundle activator for the diagram-switch plug-in. On start it publishes the shared instance, asks
 * the script engine to load the DiagramSwitch module asynchronously and constructs a
 * SpectrumDisplay. On stop it removes this plug-in's script modules and clears the instance.
 */
package com.solrotra.nmr.process.diagramswitch;

import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.diagramswitch.util.SpectrumDisplay;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.diagramswitch";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		System.out.println("start process.diagramswitch bundle");

		super.start(context);
		// Set only after super.start returns, so getDefault stays null if the base start throws.
		plugin = this;
		ScriptEngineUtil.executeAsync("loadModule('/Process/DiagramSwitch');");

		new SpectrumDisplay();
	}

	public void stop(BundleContext context) throws Exception {

		System.out.println("stop process.diagramswitch bundle");

		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		// Cleared before super.stop, so getDefault returns null while the bundle shuts down.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
