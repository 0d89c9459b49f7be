/*
 * Eclipse plug-in activator for the FTP UI bundle. On start it stores itself and the bundle
 * context in static fields, then has FTP4JUIManager load the FTP configuration. On stop it
 * unregisters the manager's listener before clearing the instance.
 */
package com.solrotra.nmr.ftpui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.ftpui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	private static BundleContext osgiContext = null;

	/**
	 * The constructor
	 */
	public Activator() {
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		System.out.println("start FTPUI bundle");
		plugin = this;
		// Must be set before initFTP below, which looks up its services through getContext().
		Activator.osgiContext = context;
		FTP4JUIManager.getInstance().initFTP();
	}

	
	public void stop(BundleContext context) throws Exception {
		FTP4JUIManager.getInstance().removePropertyChangeListener();
		System.out.println("stop FTPUI bundle");
		plugin = null;
		super.stop(context);
	}

	
	public static Activator getDefault() {
		return plugin;
	}

	public static BundleContext getContext() {
		return osgiContext;
	}
}
