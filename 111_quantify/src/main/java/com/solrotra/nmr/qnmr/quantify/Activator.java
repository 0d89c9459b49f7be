/*
 * Plug-in activator for the quantify bundle. On start it stores itself and the OSGi bundle context
 * in static fields, then makes sure the sample mole configuration file exists in the global config
 * directory. It copies the bundled default only when that file is absent. Other code reads the
 * statics through getDefault and getContext.
 */
package com.solrotra.nmr.qnmr.quantify;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.qnmr.quantify.constants.IQuantifyConstants;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * The plugin descriptor of Quantify-Plugin.
 * 
 */
public class Activator extends AbstractUIPlugin {
	
	/**
	 * Per-instance logger, used only by initConfig to report a missing config directory.
	 */
	private Logger logger = LoggerFactory.getLogger(Activator.class);
	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.qnmr.quantify";

	// The shared instance
	private static Activator plugin;
	
	private static BundleContext context;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework
	 * .BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println("start quantify bundle");
		super.start(context);
		Activator.context = context;
		plugin = this;
		
		initConfig();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop quantify bundle");
		// Only the shared instance is cleared, so getDefault returns null from here on; the stored
		// bundle context keeps its last value.
		plugin = null;
		super.stop(context);
	}

	private void initConfig() {
		
		//1, mole config file
		String fileName = IQuantifyConstants.MOLEFILENAME;
		File configFile = SystemPathManager.getGlobalConfigPath();
		// Without a global config directory nothing is copied, and start still completes normally.
		if(configFile == null) {
			logger.error("init quantify config file failed, the config path is not existed.");
			return;
		}
		
		File file = new File(configFile, fileName);
		// An existing file is left untouched, so edits to the copied file survive later starts.
		if(!file.exists()) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/" + fileName, configFile.getAbsolutePath(), false);
		}
	}
		
	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static BundleContext getContext() {
		return context;
	}
}
