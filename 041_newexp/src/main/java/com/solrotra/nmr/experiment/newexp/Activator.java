/*
 * Starts and stops the bundle. On start it keeps itself and the bundle context in static fields,
 * and copies two parameter config XML files into the global config directory when that directory
 * exists. It then runs a module-loading script asynchronously and registers the script command and
 * the experiment-creation services with OSGi. It also records whether example data is installed,
 * copies that data if so, and subscribes to a listener channel so a later "copyexampledata" event
 * copies the data again and refreshes the navigator. Stop unregisters the creation service and the
 * listener and clears the shared instance.
 */
package com.solrotra.nmr.experiment.newexp;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.interfaces.py.IPyNewExpCmd;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.experiment.newexp.py.PyNewExpCommand;
import com.solrotra.nmr.experiment.newexp.util.ExamDataUtil;
import com.solrotra.nmr.experiment.newexp.util.service.NewExpServiceImp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements PropertyChangeListener {
    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.experiment.newexp"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Keeps only the IExpCreate registration, which stop uses to unregister; the command service
     * registration made in start is not stored.
     */
    private ServiceRegistration serviceReg = null;
    
	/**
	 * Static so getContext can return it without an instance; it is set in start and stop does not
	 * clear it.
	 */
	private static BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start experiment.newexp bundle");
		super.start(context);
		plugin = this;
		
		Activator.context = context;
		
		// copy the params config xml files to the global config directory.
		File systemConfig = SystemPathManager.getGlobalConfigPath();
		String configPath = "";
		// When the directory is null or missing, both copies are skipped and configPath stays
		// empty.
		if (systemConfig != null && systemConfig.exists()) {
			configPath = systemConfig.getAbsolutePath();
			ConfigFileManager.copyFileToSystemPath(this.getClass(),
					"/resource/configure/keep_params.xml", configPath, false);
			ConfigFileManager.copyFileToSystemPath(this.getClass(),
					"/resource/configure/params_mapping.xml", configPath, false);
		}

		String scriptFile = "loadModule('New Experiment');";
		ScriptEngineUtil.executeAsync(scriptFile);
		context.registerService(IPyNewExpCmd.class, new PyNewExpCommand(), null);
		NewExpServiceImp service = new NewExpServiceImp();
		serviceReg = context.registerService(IExpCreate.class.getName(), service, null);
		// if example data is installed, copy the data to the default directory
		boolean isInstallExampleData = ExamDataUtil.isInstallExampleData();
		NmrGlobal.getInstance().setInstallExampleData(isInstallExampleData);
		if(isInstallExampleData)
            // by default, copy the data if the folder is not present
            ExamDataUtil.copyExamDataToDefaultDir(false);
		// The listener key 37 must match the one passed to removePropertyChangeListener in stop.
		NmrListeners.getInstance().addPropertyChangeListener(37,this);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop experiment.newexp bundle");
		if (serviceReg != null) {
			serviceReg.unregister();
		}
		 NmrListeners.getInstance().removePropertyChangeListener(37,this);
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
	
	public static BundleContext getContext() {
        return context;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
       // This call passes true, where start passes false; the navigator refresh follows so the
       // copied data is shown.
       if (event.getPropertyName().equals("copyexampledata")) {
           ExamDataUtil.copyExamDataToDefaultDir(true);
           NmrListeners.getInstance().fireRefreshNavigator();
       }
    }
}
