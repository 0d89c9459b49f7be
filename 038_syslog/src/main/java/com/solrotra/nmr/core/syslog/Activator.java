/*
 * Starts and stops the syslog plug-in. start keeps the bundle context in a static field,
 * subscribes LogListener to the IExpCtrlInterf service, publishes an NMRLogUtil under the
 * ILogListener name, and attaches a listener to the console document. stop removes the
 * subscription and the registration.
 */
package com.solrotra.nmr.core.syslog;

import com.solrotra.nmr.consolecomm.interfaces.ILogListener;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.core.syslog";

	// The shared instance
	private static Activator plugin;

	private static BundleContext osgiContext = null;

	private static ServiceRegistration sref;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		System.out.println("start syslog bundle");

		// Must be set before the next call, because addLogListener reads the context through
		// getOsgiContext and returns false while it is null.
		osgiContext = context;

		LogListener.getInstance().addLogListener();

		// sref is kept so that stop can withdraw this registration.
		sref = context.registerService(ILogListener.class.getName(),
				new NMRLogUtil(), null);

		NMRLog.addDocumentListener(new ConsoleDocumentListener());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop syslog bundle");

		LogListener.getInstance().removeLogListener();

		sref.unregister();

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

	/**
	 * 
	 * @return BundleContext
	 */
	public static BundleContext getOsgiContext() {
		return osgiContext;
	}
}
