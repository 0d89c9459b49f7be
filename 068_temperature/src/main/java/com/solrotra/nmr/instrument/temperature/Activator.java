/*
 * Ties the temperature bundle to the OSGi life cycle. On start it keeps the instance and the
 * bundle context in static fields, gives the shared TempManager the context, makes the manager its
 * own temperature data listener, and then registers a temperature command service and a config
 * sync service whose properties come from the "Temp." prefix. On stop it unregisters the services
 * registered at start, cancels the manager's timer, saves the default parameters to file, and
 * removes the listener and this plugin's script modules.
 */
package com.solrotra.nmr.instrument.temperature;

import com.solrotra.nmr.common.interfaces.ITemperatureCommand;
import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.common.util.VerifyUtil;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.method.SyncTempSettingImp;
import com.solrotra.nmr.instrument.temperature.method.TemperatureCommand;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Timer;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.temperature";

	private static Activator plugin;
	private static BundleContext osgiContext = null;
	/**
	 * Filled by start and emptied by stop, so stop unregisters the services that start registered.
	 */
	private static List<ServiceRegistration> registrations = new ArrayList<ServiceRegistration>();

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start temperature bundle");
		super.start(context);
		plugin = this;
		osgiContext = context;
		// initialize manager
		TempManager.getInstance().setContext(context);
		TempManager.getInstance().setTempDataListener(TempManager.getInstance());
		TempManager.getInstance().addPropertyChangeListener();

		registrations.add(context.registerService(ITemperatureCommand.class.getName(), new TemperatureCommand(), null));
		Dictionary<String, String> filter = VerifyUtil.getSyncServiceFilter("Temp.");
		registrations.add(context.registerService(IConfigsSync.class.getName(), new SyncTempSettingImp(), filter));
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		System.out.println("stop temperature bundle");
		for (ServiceRegistration registration : registrations) {
			osgiContext = null;
			registration.unregister();
		}
		// Cleared so that a later start does not leave old, already unregistered entries to be
		// unregistered again.
		registrations.clear();
		// release resources
		Timer timer = TempManager.getInstance().getTimer();
		if (timer != null) {
			timer.cancel();
		}

		TempManager.getInstance().getDefaultParams().saveInfo2File();

		TempManager.getInstance().removePropertyChangeListener();
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		JythonEngineUtil.removePluginModules(PLUGIN_ID);

		// Cleared before super.stop, so getDefault returns null once the bundle is stopping.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * OSGI context.
	 * 
	 * @return the OSGI service context.
	 */
	public static BundleContext getOsgiContext() {
		// Null before start, and null again once stop has unregistered at least one service.
		return osgiContext;
	}
}
