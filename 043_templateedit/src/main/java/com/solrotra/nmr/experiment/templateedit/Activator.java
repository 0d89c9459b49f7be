package com.solrotra.nmr.experiment.templateedit;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
  * Plug-in activator class.
  * 
  */
public class Activator extends AbstractUIPlugin
{
	/**
	 * Must match the bundle's symbolic name.
	 */
	public static final String PLUGIN_ID = "com.solrotra.nmr.experiment.templateedit"; //$NON-NLS-1$
	private static Activator plugin;
	
	/**
	 * Starts the bundle and copies the verify file into the global config path.
	 * 
	 * @param context BundleContext
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		System.out.println("start experiment.templateedit bundle"); //$NON-NLS-1$
		// The base plug-in is started before the shared instance is published, so getDefault never
		// returns a half-started plug-in.
		super.start(context);
		plugin = this;
		
		String verifyfile = "/config/tempeditverify.xml"; //$NON-NLS-1$
		String targetPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();

		// Runs on every bundle start, after the shared instance is set.
		ConfigFileManager.copyFileToSystemPath(this.getClass(), verifyfile, targetPath, false);
	}

	/**
	 * stop.
	 * 
	 * @param context BundleContext
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the base stop, so getDefault returns null once shutdown begins.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return plugin object
	 */
	public static Activator getDefault()
	{
		return plugin;
	}
}
