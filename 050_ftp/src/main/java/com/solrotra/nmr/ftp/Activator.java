/*
 * Registers one FTP4JManager as the OSGi IFTPInterf service when the bundle starts, and keeps the
 * bundle context in a static field that FTP4JThread reads through getContext. Stop halts the
 * manager's worker thread, disconnects every SFTP session, unregisters the service and clears the
 * context.
 */
package com.solrotra.nmr.ftp;

import com.solrotra.nmr.consolecomm.interfaces.IFTPInterf;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	private static BundleContext context;
	ServiceRegistration regService = null;
	private FTP4JManager manager = null;

	static BundleContext getContext() {
		return context;
	}

	/**
	 * System OSGI
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		System.out.println("start FTP bundle");
		// 启动ftp线程
		manager = new FTP4JManager();
		// Constructing the manager has already started its queue-polling thread, which can run
		// before this registration is done.
		regService = Activator.context.registerService(IFTPInterf.class.getName(), manager, null);
	}

	/**
	 * close System OSGI
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		manager.stopThread();
        manager.getSftpManager().disconnectAll();
		regService.unregister();
		Activator.context = null;
	}
}
