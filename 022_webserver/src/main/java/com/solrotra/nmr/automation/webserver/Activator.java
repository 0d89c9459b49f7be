/*
 * Starts and stops the web server bundle. On start it stores the bundle context, asks the script
 * engine to load the web server command module in the background, and starts an HTTP server on
 * port 5000. On stop it removes this plugin's script modules and clears the context, so getContext
 * returns null before start and after stop.
 */
package com.solrotra.nmr.automation.webserver;

import com.solrotra.nmr.automation.webserver.server.HttpServer;
import com.solrotra.nmr.common.util.ScriptEngineUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.automation.webserver";

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		System.out.println("start automation webserver bundle");
		Activator.context = bundleContext;
		
		// Runs asynchronously, so start goes on to open the server without waiting for the module
		// to load.
		ScriptEngineUtil.executeAsync("loadModule('/WebServer/WebServerCommand')");
		
		HttpServer httpServer = new HttpServer();
		httpServer.startServer(5000);
		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop automation webserver bundle");
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		Activator.context = null;		
	}

	

}
