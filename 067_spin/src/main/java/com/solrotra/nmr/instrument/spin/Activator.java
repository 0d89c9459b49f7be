/*
 * Manages the spin bundle's lifecycle. start keeps the bundle context and this instance in
 * statics, points SpinManager at that context and at itself as spin data listener, then publishes
 * a spin command service and a spin configuration sync service. stop reverses this, unregistering
 * both services before saving spin params and unloading the bundle's Jython modules.
 */
package com.solrotra.nmr.instrument.spin;

import com.solrotra.nmr.common.interfaces.ISpinCommand;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.VerifyUtil;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.method.JySpinCommand;
import com.solrotra.nmr.instrument.spin.method.SyncSpinSettingImp;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.spin"; //$NON-NLS-1$
	// The shared instance
	private static Activator plugin;
	private static BundleContext osgiContext = null;
	// The list of services the Activator registers in the context
	private static List<ServiceRegistration> registrations = new ArrayList<ServiceRegistration>();

	public void start(BundleContext context) throws Exception {
		System.out.println("start spin bundle");
		super.start(context);
		osgiContext = context;
		plugin = this;

		// SpinManager receives the context and its listener before either service is published.
		SpinManager.getInstance().setContext(osgiContext);
		SpinManager.getInstance().setSpinDataListener(SpinManager.getInstance());

		// Register JySpinCommand
		registrations.add(context.registerService(ISpinCommand.class.getName(),
				new JySpinCommand(), null));

		//Register SyncSpinSettingImp
		Dictionary<String, String> filter = VerifyUtil.getSyncServiceFilter("Spin");
		// The properties from VerifyUtil for "Spin" are attached to this registration only, so
		// consumers of IConfigsSync can pick the spin implementation by filter; the command
		// service above is registered with none.
		registrations.add(context.registerService(IConfigsSync.class.getName(),
				new SyncSpinSettingImp(), filter));
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop spin bundle");

		for (ServiceRegistration registration: registrations) {
			osgiContext = null;
			registration.unregister();
		}
		// The list is static, so clearing it keeps a later start from unregistering these
		// already-removed registrations again.
		registrations.clear();

		SpinManager.getInstance().saveSpinParams();

		JythonEngineUtil.removePluginModules(PLUGIN_ID);

		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}
}
