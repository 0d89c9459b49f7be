/*
 * Runs this bundle's start and stop. start keeps the plug-in instance and the bundle context in
 * static fields, registers three services by interface name for other bundles, and adds the
 * security manager's listener. stop removes that listener and clears the instance. getContext is
 * how classes in this bundle, such as the language action, reach the service registry, so it
 * returns null until start has run.
 */
package com.solrotra.nmr.usermanage;

import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.py.IPyWorkSpaceCmd;
import com.solrotra.nmr.usermanage.manager.UserManage;
import com.solrotra.nmr.usermanage.manager.UserPermisManager;
import com.solrotra.nmr.usermanage.manager.UserSecurityManager;
import com.solrotra.nmr.usermanage.py.PyWorkSpaceCommand;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.usermanage"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
    private static BundleContext osgiContext=null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		System.out.println("start usermanage bundle");
		plugin = this;
		osgiContext = context;
		
		// Registered with null properties, so other bundles find these services by interface name
		// alone.
		context.registerService(IPyWorkSpaceCmd.class.getName(), new PyWorkSpaceCommand(),null);
		context.registerService(IUserPermissions.class.getName(), new UserPermisManager(), null);
		context.registerService(IUserManageInterf.class.getName(), new UserManage(), null);
		
		// The listener is added last here and removed first in stop.
		UserSecurityManager.getInstance().addListener();
	}

	public void stop(BundleContext context) throws Exception {
		
		UserSecurityManager.getInstance().removeListener();
		plugin = null;
		System.out.println("stop usermanage bundle");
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
	
    public static BundleContext getContext() {
        return osgiContext;
    }

}
