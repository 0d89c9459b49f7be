/*
 * On bundle start, copies any missing database files from the bundle's /db resources into the
 * database and automation data folders. It then opens the shared H2 connections through the
 * H2ConnManager singleton and registers an H2Jdbc as the INMRDataBase service. The files are
 * copied before the connections open, so the connections find the copied files. Stop closes those
 * connections and withdraws the service.
 */
package com.solrotra.nmr.database;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator
{
	private ServiceRegistration<?> regService = null;
	private INMRDataBase nmrDataBase = null;
	
	private static BundleContext bundleContext;
    static BundleContext getBundleContext() {
        return bundleContext;
    }
	
	public void start(BundleContext bundleContext) throws Exception
	{
		// Kept static so that getBundleContext can hand it to other classes of this package; stop
		// clears it again.
		Activator.bundleContext = bundleContext;
		System.out.println("start database bundle");
		
		initDataBaseFile(this.getClass(), "/db", "data.h2.db");
		initDataBaseFile(this.getClass(), "/db", "data.trace.db");		
		
		initDataBaseFile(this.getClass(), "/db", "expcatalog.h2.db");
		initDataBaseFile(this.getClass(), "/db", "expcatalog.trace.db");
		
		// These four files go to the database folder under the automation path, not to the system
		// database path.
		initAutomationDataBaseFile(this.getClass(), "/db", "automation.h2.db");
		initAutomationDataBaseFile(this.getClass(), "/db", "automation.trace.db");
		initAutomationDataBaseFile(this.getClass(), "/db", "accounting.h2.db");
		initAutomationDataBaseFile(this.getClass(), "/db", "accounting.trace.db");
		
		try {
			H2ConnManager.getInstance(); //必须初始化
		} catch (IllegalStateException e) {
			// The service still starts; each query tries to open the databases again.
		}
		nmrDataBase = new H2Jdbc();
		regService = bundleContext.registerService(INMRDataBase.class.getName(), nmrDataBase, null);
		
		
	}

	public void stop(BundleContext bundleContext) throws Exception
	{
		System.out.println("stop database bundle");
		try {
			H2ConnManager.getInstance().closeConn();
		} catch (IllegalStateException e) {
			// The databases never opened: nothing to close.
		}
		Activator.bundleContext = null;
		
		// This is null when start failed before registering, so there is nothing to unregister.
		if(regService != null)
		{
			regService.unregister();
		}
	}

	/**
	 * Copies only when the lookup returns null, so an existing file and its data stay as they are
	 * across restarts.
	 */
	public void initDataBaseFile(Class<?> myClass, String relativePath, String fileName) 
	{
		File databaseFile = ConfigFileManager.GetSystemDataBasePath(fileName);
		if(databaseFile == null)
		{
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/" + fileName, SystemPathManager.getDataBasePath().getAbsolutePath(), false);
		}
	}
	
	public void initAutomationDataBaseFile(Class<?> myClass, String relativePath, String fileName)
	{
		File databaseFile = ConfigFileManager.getAutomationDataBasePath(fileName);
		if(databaseFile == null)
		{
			ConfigFileManager.copyFileToSystemPath(myClass, relativePath + "/" + fileName, SystemPathManager.getAutomationPath().getAbsolutePath() + "/database", false);
		}
	}
}
