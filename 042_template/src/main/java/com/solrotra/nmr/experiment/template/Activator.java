package com.solrotra.nmr.experiment.template;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.experiment.template.util.TemplateUtil;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.experiment.template"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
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
		System.out.println("start experiment.template bundle");
		super.start(context);
		// The shared instance is set only after super.start succeeds, so getDefault returns null
		// until the bundle has started.
		plugin = this;
		
		TemplateUtil.copyTemplatesToSystemPath();
		
		// The default mapping file is copied only when the lookup returns null, so an existing
		// global mapping file is left as it is.
		File tmpFile=ConfigFileManager.GetSystemGlobalFilePath("template_mapping.properties");
		if (tmpFile==null) {
			ConfigFileManager.copyFileToSystemPath(this.getClass(), "/resource/params/template_mapping.properties", SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop experiment.template bundle");
		// Cleared before super.stop, so getDefault returns null while the bundle stops and
		// afterwards.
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

}
