package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.interfaces.py.IPyPrintCmd;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.process.prints.pycommand.PyPrintCmd;
import com.solrotra.nmr.process.prints.utils.PrintLayoutManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 *
 */
public class Activator extends AbstractUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.process.prints";
	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// Runs on the bundle's start thread.
		System.out.println("start process.print bundle");
		super.start(context);
		// Set before the work below, so getDefault() already returns this instance for anything
		// called during start.
		plugin = this;
		
		//加载处理模块
		ScriptEngineUtil.executeAsync("loadModule('/Process/Print');");
		PrintLayoutManager.getInstance().CopyAllTemplate();
		
		// register pycommand
		context.registerService(IPyPrintCmd.class.getName(), new PyPrintCmd(), null);
		
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop process.print bundle");
		// Cleared before super.stop, so getDefault() returns null once stopping begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
