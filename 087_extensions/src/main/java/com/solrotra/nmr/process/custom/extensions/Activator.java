/*
 * Plug-in lifecycle for the extensions bundle: on start it records the shared instance and has the
 * editor-page and popup-action providers read their registry contributions, and on stop it clears
 * the instance.
 */
package com.solrotra.nmr.process.custom.extensions;

import com.solrotra.nmr.process.custom.extensions.provider.EditorPageProvider;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.custom.extensions"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		
		System.out.println("start process.custom.extensions bundle");
		
		super.start(context);
		plugin = this;
		
		// Runs after super.start so the plug-in is active; the returned lists are discarded here,
		// so loading happens only as a startup pass.
		EditorPageProvider.getInstance().loadExtensions();
		PopupActionProvider.getInstance().loadExtensions();
		
	}

	public void stop(BundleContext context) throws Exception {
		
		System.out.println("stop process.custom.extensions bundle");
		
		// Cleared before super.stop, so getDefault returns null from then on.
		plugin = null;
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

}
