/*
 * Starts and stops the UI plug-in for this bundle, printing a console line at each, and keeps the
 * running instance in a static field that getDefault returns.
 */
package com.solrotra.nmr.navigator.common;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.navigator.common"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	
	public void start(BundleContext context) throws Exception 
	{
		System.out.println( "start navigator.common bundle" );
		super.start(context);
		plugin = this;
	}

	
	public void stop(BundleContext context) throws Exception 
	{
		System.out.println( "stop navigator.common bundle" );
		// Cleared before the superclass stops, so getDefault returns null once shutdown begins, as
		// it does before start.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault( ) 
	{
		return plugin;
	}

}
