/*
 * Starts and stops the registration bundle. On start it launches the background RegistState
 * thread, publishes a RegistLicense as the IRegistLicense service, gives the RegistManager
 * singleton the bundle context and subscribes it for HTTP data, then makes sure wmic.exe and the
 * whitelist file exist in the global config directory. On stop it unregisters the service and sets
 * the shared stop flag that ends the thread. The context is kept in a static field so other
 * classes in the package can reach services through getContext.
 */
package com.solrotra.nmr.register;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	public static final String PLUGIN_ID = "com.solrotra.nmr.register";

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}
	RegistState state = new RegistState();
	ServiceRegistration regService = null;

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;

		System.out.println("start register bundle");
		context = bundleContext;
		state.start();

		RegistLicense license = new RegistLicense();
		regService = context.registerService(IRegistLicense.class.getName(),
				license, null);
		// setContext must come first, because setRegistManagerListener returns early and only logs
		// an error while the context is null.
		RegistManager.getInstance().setContext(context);
		RegistManager.getInstance().setRegistManagerListener(
				RegistManager.getInstance());

		// The resolved path is stored in InfoProceUtil.wmicPath for later use.
		InfoProceUtil.wmicPath = copytWMICToConfig();
		// The returned path is discarded here; only the copy side effect matters.
		coytWhiteListoConfig();

	}

	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop register bundle");

		if (regService != null) {
			regService.unregister();
		}

		// This only sets the static stopFlag and does not wait for the thread to finish.
		state.close();
	}
	/**
	 * If wmic.exe is already in the global config directory, its path is returned as is. Otherwise
	 * the bundled resource is copied there, and the directory plus "/wmic.exe" is returned.
	 */
	public static String copytWMICToConfig() {
		String wmicPath = "/resource/config/wmic.exe";
		String wmicDestPath = SystemPathManager.getGlobalConfigPath()
				.getAbsolutePath();
		File wmicFile = ConfigFileManager.GetSystemGlobalFilePath("wmic.exe");
		if (wmicFile == null) {
			ConfigFileManager.copyFileToSystemPath(InfoProceUtil.class,
					wmicPath, wmicDestPath, false);
			return wmicDestPath + "/wmic.exe";
		}
		return wmicFile.toString();
	}

	public static String coytWhiteListoConfig() {
		String whiteListPath = "/resource/config/whitelist";
		String whiteListDestPath = SystemPathManager.getGlobalConfigPath()
				.getAbsolutePath();
		File whiteListFile = ConfigFileManager
				.GetSystemGlobalFilePath("whitelist");
		if (whiteListFile == null) {
			ConfigFileManager.copyFileToSystemPath(InfoProceUtil.class,
					whiteListPath, whiteListDestPath, false);
			return whiteListDestPath + "/whitelist";
		}
		return whiteListFile.toString();
	}
}
