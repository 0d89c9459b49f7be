/*
 * Bundle activator for OSGi. start creates an Extsocket and registers it as the IExtsocket
 * service. It then copies the default extsocket.ini into the global config directory when no such
 * file is found, and configures and starts the server and client threads from that file. stop
 * stops the client before the server.
 */
package com.solrotra.nmr.extsocket;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**  
 * @ClassName: Activator 
 * @Description: 启动bundle
*/
public class Activator implements BundleActivator {
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}
	
	ServiceRegistration regService = null;
	
	private IExtsocket extsocket = null;

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		System.out.println("start extsocket bundle");
		
		// registe extsocket services
		extsocket = new Extsocket();
		regService = context.registerService(IExtsocket.class.getName(), extsocket , null);
		
		// 相关配置文件的复制
		String xmlPath = "/resource/config/extsocket.ini";
		String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
		File confExtSocketFile = ConfigFileManager.GetSystemGlobalFilePath("extsocket.ini");
        // Copies the bundled default only when the file is absent, so an existing configuration is
        // kept.
        if(confExtSocketFile == null) {
        	ConfigFileManager.copyFileToSystemPath(this.getClass(), xmlPath, destPath, false);
        }
        
        // Both the server and the client get this one value for their PkgList DES_CBC calls.
        String password = "CHANGEME";
        
        // config extsocket
        extsocket.config(destPath + "/" + "extsocket.ini");
        
        // open extsocket server
        extsocket.serverStart(password);
        
        // open extsocket client
        extsocket.clientStart(password);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		// Relies on start having run, since extsocket and both threads are created only there.
		extsocket.clientStop();
		extsocket.serverStop();
		System.out.println("stop extsocket bundle");
	}
}
