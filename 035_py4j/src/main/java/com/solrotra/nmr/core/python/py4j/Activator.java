/*
 * Starts and stops the bundle that connects the application to Python through py4j. On start it
 * stores the shared instance and bundle context, checks the configured Python home and copies the
 * bundled Python scripts and example files into the system folders. Only when the Python home
 * passes its check does it mark the home valid, prepare the py4j port file and register the
 * Py4jManager singleton as the IPy4jManager service. Stop disposes that manager only if start
 * registered it, then clears the static references.
 */
package com.solrotra.nmr.core.python.py4j;

import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.python.py4j.manager.Py4jManager;
import com.solrotra.nmr.core.python.py4j.util.Py4jPortUtil;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.core.python.py4j";
	
	public Activator() {
		
	}
	

	// The shared instance
	private static Activator plugin;
	private static BundleContext context = null;
	/**
	 * Set only after the service is registered, so stop does not dispose a manager that was never
	 * offered when the Python home check failed.
	 */
	private boolean managerRegistered = false;

	public void start(BundleContext context) throws Exception {
		
		System.out.println("start python.py4j bundle");
		
		super.start(context);
		plugin = this;
		Activator.context = context;
		
		String pyHome = PyUtil.getPythonHome();
		boolean	checkResult = PyUtil.checkPyHome(pyHome);
		
		// Runs before the home check, so scripts and examples are copied even when the Python home
		// is invalid.
		copyPythonFile();

		if (checkResult) {
			
			PyUtil.setPyHomeValid(true);
			
			//Copy and get the port file of Py4j

			Py4jPortUtil.copyAndGetPy4jPortFilePath();
			
			// Registered with no properties; consumers look the manager up by the IPy4jManager
			// interface name.
			context.registerService(IPy4jManager.class.getName(), Py4jManager.getInstance(), null);
			managerRegistered = true;
		} else {
			System.out.println("Error: Set python home failed!");
			NmrLog4j.log().error("Set python home failed!");
		}
		

	}
	
	
	/**
	 * Silently does nothing when the automation path is unavailable; otherwise it ensures an
	 * automation/script folder exists, using mkdir, which creates just that last folder.
	 */
	private void copyPythonFile() {
		File automationPath = SystemPathManager.getAutomationPath();
		if(automationPath == null) {
			return;
		}
		File scriptDirPath = new File(automationPath,"script");
	       if(!scriptDirPath.exists()) {
	    	   scriptDirPath.mkdir();
	       }
       // Copies the bundle's /python resource folder into the script folder and /pyexample into
       // the data path.
       ConfigFileManager.copyPathToSystem(getClass(), "/python", scriptDirPath);         
       ConfigFileManager.copyPathToSystem(Activator.class, "/pyexample", SystemPathManager.getDataPath()); 
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop python.py4j bundle");
		plugin = null;
		
		// Dispose runs only in the case where start registered the manager.
		if (managerRegistered) {
			// Disposing before super.stop lets the manager shut down while the bundle is still
			// active.
			Py4jManager.getInstance().dispose();
			managerRegistered = false;
		} 
		super.stop(context);
		Activator.context = null;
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
	 * Return the BundleContext for the supporting plugin.
	 */
	public static BundleContext getContext() {
		return context;
	}

}
