/*
 * Starts and stops the NUS plug-in under OSGi. start keeps the bundle instance and context in
 * static fields, asks the script engine to load the NUS command module without waiting, and
 * publishes a NusController as the INusProcess service. stop undoes this: it removes this
 * plug-in's script modules and unregisters the service, and only then lets the superclass shut the
 * bundle down.
 */
package com.solrotra.nmr.process.nus;

import com.solrotra.nmr.common.interfaces.INusProcess;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.nus.controller.NusController;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 *	Plugin类,单例模式
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.process.nus"; //$NON-NLS-1$
	
	// The shared instance
	private static Activator plugin;
	
	//上下文
	private static BundleContext context;
	
	//注册服务
	ServiceRegistration regService = null;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		plugin = this;
		context = bundleContext;
		
		//加载脚本参数模块
		ScriptEngineUtil.executeAsync("loadModule('/NUS/NusCommand');");
		
		//暴露给别人的服务
		NusController nusControllerInst = new NusController();
		// The service is registered under the interface name with no properties, so consumers look
		// it up as INusProcess. The registration is kept so that stop can withdraw it.
		regService = context.registerService(INusProcess.class.getName(), nusControllerInst, null); 
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		
		//卸载脚本命令
		ScriptEngineUtil.removePluginModules(PLUGIN_ID);
		
		//取消服务注册
		regService.unregister();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
