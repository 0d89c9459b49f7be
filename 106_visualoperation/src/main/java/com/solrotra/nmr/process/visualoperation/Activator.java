/*
 * Starts and stops this OSGi bundle. On start it records itself as the shared instance, asks the
 * script engine to load two modules, and registers a SpecFidShowImp under the ISpecFidShow service
 * name. On stop it clears the shared instance and unregisters that service before the superclass
 * stops.
 */
package com.solrotra.nmr.process.visualoperation;

import com.solrotra.nmr.common.interfaces.ISpecFidShow;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.visualoperation.controller.SpecFidShowImp;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * process.visualoperation Bundle 的启动类<br/>
 *
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.visualoperation";

	// The shared instance
	private static Activator plugin;

	/**
	 * Holds the registration made in start so that stop can withdraw the service; it stays null if
	 * start fails before registering.
	 */
	ServiceRegistration serviceReg = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.visualoperation bundle");
		super.start(context);
		plugin = this;
		
		ScriptEngineUtil.executeAsync("loadModule('SaveDisp');");
		ScriptEngineUtil.executeAsync("loadModule('ApplyDisp');");
		
		ISpecFidShow imp = new SpecFidShowImp();
		serviceReg = context.registerService(ISpecFidShow.class.getName(), imp, null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.visualoperation bundle");
		// The shared instance is cleared first, so getDefault returns null from here on.
		plugin = null;
		
		if(serviceReg != null){
			serviceReg.unregister();
		}
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start has run and after stop.
		return plugin;
	}

}
