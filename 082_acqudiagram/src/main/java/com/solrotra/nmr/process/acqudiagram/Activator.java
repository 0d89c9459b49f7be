package com.solrotra.nmr.process.acqudiagram;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.acqudiagram.data.SysAcquData;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("rawtypes")
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.acqudiagram"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	// The OSGI Bundle Context.
	private static BundleContext osgiContext = null;
			
	/**
	 * Get the OSGI Bundle Context.
	 * 
	 * @return the Bundle Context of plug_ins
	 */
	public static BundleContext getContext() {
		return osgiContext;
	}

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
	public void start(BundleContext context) throws Exception {
		System.out.println("start process.acqu bundle");
		super.start(context);
		plugin = this;
		osgiContext = context;
		
		//add session listen for http
		SysAcquData.getInstance().addHttpListener();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {	
		System.out.println("stop process.acqu bundle");
		SysAcquData.getInstance().removeHttpListener();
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
	
	
	//////////////////////
	// IAlgorithm Service
	/////////////////////
	public static IAlgorithm getAlgorithm(){

		//get servicer Reference for IAlgorithmFactory
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		  if (ref == null) {
		     NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
		     return null;
		  }

		  //get algorithmFactory 
		  IAlgorithmFactory factory =(IAlgorithmFactory) osgiContext.getService(ref);  
		  if (factory == null) {
			  NmrDPLog.proLogger().error("AlgorithmFactory is null");
			  osgiContext.ungetService(ref);
			  return null;
		  }
		    
		  //get algorithmImp
		  IAlgorithm algorithmImp = factory.getAlgorithm();		  
		  osgiContext.ungetService(ref);
	    
		  return algorithmImp;
	}
}
