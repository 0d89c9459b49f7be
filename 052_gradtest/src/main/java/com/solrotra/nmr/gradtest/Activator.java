package com.solrotra.nmr.gradtest;

import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.gradtest"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Assigned in start but not cleared in stop, so it still holds the last context after the
	 * bundle stops.
	 */
	private static BundleContext bundlecontext = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start hardware.gradtest bundle");
		
		super.start(context);
		plugin = this;
		bundlecontext = context;

		// Must run after bundlecontext is assigned, because the manager looks up its service
		// through getContext().
		GradStaticCurrenCalManager.getInstance().addHttpDataListener();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.plugin.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop hardware.gradtest bundle");

		plugin = null;
		super.stop(context);		
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and again after stop.
		return plugin;
	}
	
	/**
	 * Returns the bundle context
	 *
	 * @return
	 */
	public static BundleContext getContext(){
		return bundlecontext;
	}
}
