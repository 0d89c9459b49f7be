/*
 * Starts and stops the web-server bundle under OSGi. On start it makes sure a webserver.txt config
 * file exists in the global config directory, has WebServerManagement load its settings and add
 * its listeners, and registers a WebServerServiceImpl as the IWebServerInterf service. It then
 * pushes initial data and starts the remote, GxP and send-request threads. On stop it removes the
 * listeners, stops those three threads and unregisters the service. The bundle context is kept in
 * a static field so getOsgiContext can return it, and it is null before start and after stop.
 */
package com.solrotra.nmr.ui_webserver;

import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.ui_webserver.exp.WebServerManagement;
import com.solrotra.nmr.ui_webserver.exp.WebServerServiceImpl;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	/**
	 * Static so getOsgiContext works without an Activator instance; cleared at the end of stop.
	 */
	private static BundleContext osgiContext;
	/**
	 * Assigned only in start, so stop relies on start having registered the service first.
	 */
	private static ServiceRegistration sref = null;	
	
	@Override
	public void start(BundleContext context) throws Exception {

		System.out.println("start ui_webserver bundle");
		osgiContext = context;
	
		//初始化配置信息
		initconfig();	
		
		//初始化参数
		WebServerManagement.getInstance().initWebServerConfig();
		//添加事件侦听
		WebServerManagement.getInstance().addListener();
	
		//注册服务
		sref = osgiContext.registerService(IWebServerInterf.class.getName(), new WebServerServiceImpl(), null);	
													
		//启动服务
		WebServerManagement.getInstance().initDatatoServer();
		// The threads start after initWebServerConfig and initDatatoServer, so their first
		// interval lookups see the loaded configuration.
		WebServerManagement.getInstance().startRemoteThread();
		WebServerManagement.getInstance().startGxpThread();
		WebServerManagement.getInstance().startSendRequestThread();		
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		
		System.out.println("stop ui_webserver bundle");
		//移除事件侦听
		WebServerManagement.getInstance().removeListener();
		//停止服务
		WebServerManagement.getInstance().stopRemoteThread();
		WebServerManagement.getInstance().stopGxpThread();
		WebServerManagement.getInstance().stopSendRequestThread();
		
		// Unregisters after the threads are told to stop, so the service stays available while
		// they wind down.
		sref.unregister();				
		osgiContext = null;
	}
	
	/************************************************************
	 * 函数介绍：创建配置文件
	 * 输入参数：无
	 * 返回参数：无
	************************************************************/
	public void initconfig() {
		File confPath = SystemPathManager.getGlobalConfigPath();
		// Without a global config directory nothing is copied and start carries on without the
		// file.
		if (confPath == null)
			return ;

		File remoteFile = new File(confPath, "webserver.txt");
		// An existing webserver.txt is left as it is; only a missing file is filled from the
		// bundled /resource/webserver.txt.
		if (!remoteFile.exists())
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/webserver.txt", confPath.getAbsolutePath() , false);
	}
	
	
	/*************************************************************
	 * 函数介绍：获取OSGI上下文
	 * 输入参数：无
	 * 返回参数：OSGI上下文
	*************************************************************/
	public static BundleContext getOsgiContext() {
		return osgiContext;
	}
}
