/*
 * Keeps the shared plug-in instance and its OSGi bundle context in static fields when the bundle
 * starts. It also gives processing code a static way to get an IAlgorithm. getAlgorithm uses the
 * stored context to look up the IAlgorithmFactory service and asks that factory for an algorithm,
 * so it can only work after start has run.
 */
package com.solrotra.nmr.process.ft;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.ft"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Set in start and read by getAlgorithm; until start runs it is null, so getAlgorithm must not
	 * be called earlier.
	 */
	private static BundleContext osgiContext;
	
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
		System.out.println("start process.ft bundle!");
		super.start(context);
		// The instance and context are stored only after the parent start call has returned
		// without throwing.
		plugin = this;
		osgiContext = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.ft bundle!");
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
	
	/**
	 * Looks the factory up again on every call instead of caching it. It logs an error and returns
	 * null when no factory is registered or the service resolves to null. In both the null-factory
	 * and success paths the reference is released before returning.
	 */
	public static IAlgorithm getAlgorithm(){
		ServiceReference ref = osgiContext.getServiceReference(IAlgorithmFactory.class.getName());
		if(ref == null){
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		IAlgorithmFactory factory = (IAlgorithmFactory)osgiContext.getService(ref);
		if(factory == null){
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			osgiContext.ungetService(ref);
			return null;
		}
		IAlgorithm algorithmImp = factory.getAlgorithm();
		// 释放工厂服务引用，返回的算法对象仍交给调用者使用
		osgiContext.ungetService(ref);
		return algorithmImp;
	}
	
}
