package com.solrotra.nmr.sequence.preference;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This is base class for the preference bundle
 */
public class PreferencePlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.solrotra.nmr.sequence.preference"; //$NON-NLS-1$

	/**
	 * The shared instance
	 */
	private static PreferencePlugin plugin;
	
	public void start(BundleContext context) throws Exception {
		System.out.println("start sequence.preference bundle");
		super.start(context);
		// The instance is published only after super.start and cleared before super.stop, so
		// getDefault returns null outside the started lifetime of the bundle.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop sequence.preference bundle");
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static PreferencePlugin getDefault() {
		return plugin;
	}
}
