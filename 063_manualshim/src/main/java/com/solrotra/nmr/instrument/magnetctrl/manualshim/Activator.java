/*
 * Connects the manual shim code to the OSGi bundle lifecycle. On start it gives the bundle context
 * to ManualShimManager, attaches the manager's and ShimCalConfig's listeners, loads the shim
 * values script module and registers an LSShimValuesCommand as the IManualShimCommand service. On
 * stop it removes the plugin's script modules and the manager's data and parameter listeners.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim;

import com.solrotra.nmr.common.interfaces.IManualShimCommand;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ManualShimManager;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.method.LSShimValuesCommand;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.magnetctrl.manualshim"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Kept static so getContext can hand out the context without an instance; it is set on start
	 * and not cleared on stop.
	 */
	private static BundleContext context;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start manualshim bundle");
		super.start(context);
		Activator.context = context;
		plugin = this;
		// Must run before the next calls, because ManualShimManager returns early without a
		// context and would attach no controller data listener.
		ManualShimManager.getInstance().setContext(context);
		ManualShimManager.getInstance().addShimPropertyChange();
		ManualShimManager.getInstance().setShimDataListener();
		ManualShimManager.getInstance().addListener();
		ShimCalConfig.getInstance().setShimDataListener();
		
		// load shim values script module
		ScriptEngineUtil.executeAsync("loadModule('/Acqu/LSShimValuesCommand')");
		// Registered with no properties; OSGi unregisters a bundle's services when it stops, so
		// stop does not do it by hand.
		context.registerService(IManualShimCommand.class.getName(), new LSShimValuesCommand(), null);
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop manualshim bundle");
		ScriptEngineUtil.removePluginModules("com.solrotra.nmr.instrument.magnetctrl.manualshim");
		// After this, getDefault returns null.
		plugin = null;
		ManualShimManager.getInstance().removeShimDataListener();
		ManualShimManager.getInstance().removeListener();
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

	public static BundleContext getContext(){
		return context;
	}
}
