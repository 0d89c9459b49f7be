/*
 * Starts and stops the bundle. start stores the BundleContext in two static fields and asks
 * DataCenterManager to put its listener on the data centers. It then loads three script modules
 * asynchronously and registers a PyCommonCmd under the ICommonCmd service name. stop removes the
 * script modules tied to PLUGIN_ID and clears context.
 */
package com.solrotra.nmr.core.datacenter.util;

import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.util.pythoncmd.PyCommonCmd;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.core.datacenter.util"; //$NON-NLS-1$

	private static BundleContext context;

	/**
	 * Set together with context in start and exposed publicly through getOsgiContext; stop does
	 * not reset it, so it keeps the last context after the bundle stops.
	 */
	private static BundleContext osgiContext = null;

	public static BundleContext getOsgiContext() {
		return osgiContext;
	}

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {

		System.out.println("start core.datacenter.util bundle");

		Activator.context = bundleContext;
		osgiContext = Activator.context;

		// 直接监听DataCenter中,WorkSpace激活的激活属性
		DataCenterManager dataCenterManager = DataCenterManager.getInstance();
		// Each call builds and adds a new listener to both data centers, so it should run only
		// once per start.
		dataCenterManager.addListenerForDataCenter();

		// 激活Parameter的Rule和Trigger
		ScriptEngineUtil.executeAsync("loadModule('/DatacenterUtil/ParameterTrigger');loadModule('/DatacenterUtil/ParameterManager');loadModule('/DatacenterUtil/ParaJSFunctionInConfig');");

		// 注册ICommonCmd
		context.registerService(ICommonCmd.class.getName(), new PyCommonCmd(),
				null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext bundleContext) throws Exception {

		System.out.println("stop core.datacenter.util bundle");

		// Runs before context is cleared and works only from PLUGIN_ID, so it does not depend on
		// the context still being set.
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);

		Activator.context = null;
	}

}
