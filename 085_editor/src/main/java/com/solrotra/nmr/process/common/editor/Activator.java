/*
 * OSGi bundle activator that keeps the running plugin instance in a static field.
 */
package com.solrotra.nmr.process.common.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.common.editor";
	private static Activator plugin;

	public Activator() {
	}

	/**
	 * The instance is published only after the superclass start succeeds, and cleared before stop.
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.common.editor bundle");
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.common.editor bundle");
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
