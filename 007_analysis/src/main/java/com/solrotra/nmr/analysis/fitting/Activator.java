/*
 * Bundle activator for the fitting plug-in: start stores this instance and the bundle context in
 * static fields, and stop clears only the instance. getAlgorithm reads the stored context to find
 * the IAlgorithmFactory OSGi service, so it depends on start having run first.
 */
package com.solrotra.nmr.analysis.fitting;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.solrotra.nmr.analysis.fitting";

	private static Activator plugin;

	private static BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start analysis.fitting bundle");
		super.start(context);
		plugin = this;
		Activator.context = context;		
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop analysis.fitting bundle");
		plugin = null;
		super.stop(context);
	}
	
	public static Activator getDefault() {
		return plugin;
	}
	
	public static BundleContext getContext() {
		return context;
	}
	
	/**
	 * 通过IAlgorithmFactory服务获取IAlgorithm，服务不存在时返回null
	 * @return
	 */
	public static IAlgorithm getAlgorithm() {	
		// The reference is looked up again on every call. The service is released with
		// ungetService on both the null-factory path and the success path, so callers use the
		// returned IAlgorithm after the hold on the factory has ended.
		ServiceReference ref = context.getServiceReference(IAlgorithmFactory.class.getName());
		
		if(ref == null) {
			NmrDPLog.proLogger().error("IAlgorithmFactory is not exist");
			return null;
		}
		
		IAlgorithmFactory factory = (IAlgorithmFactory)context.getService(ref);
		
		if(factory == null) {
			NmrDPLog.proLogger().error("AlgorithmFactory is null");
			context.ungetService(ref);
			return null;
		}
		
		IAlgorithm algorithmImp = factory.getAlgorithm();	
		
		context.ungetService(ref);
		
		return algorithmImp;
	}
}
