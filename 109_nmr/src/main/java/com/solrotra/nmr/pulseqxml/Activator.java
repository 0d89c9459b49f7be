/*
 * Starts the pulse-sequence bundle: it stores the bundle context, makes sure the decoupling config
 * file exists in the global config directory, and then registers a PulSeqXmlFactory under the
 * IPulSeqFactory interface name. Stop reverses this by unregistering the factory and clearing the
 * stored context.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.pulseseq.IPulSeqFactory;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	private static BundleContext context;
	ServiceRegistration   regService = null;  
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		System.out.println("start pulseqxml bundle!");
		context = bundleContext;
		
		// Runs before registration, so the config file is in place before any client can obtain
		// the factory and build sequences.
		initConfig();
		
		PulSeqXmlFactory psFactory=new PulSeqXmlFactory(); 
		regService = context.registerService(IPulSeqFactory.class.getName(), psFactory, null);   
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println("stop pulseqxml bundle!");
		regService.unregister();
		Activator.context = null;
	}
	
	public void initConfig(){
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(PsConstants.CONFIG_DECFILE);
		// A null lookup result means no global copy exists yet; an existing file is left
		// untouched, so local edits survive restarts.
		if(confFile == null){
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/" + PsConstants.CONFIG_DECFILE, //$NON-NLS-1$
					SystemPathManager.getGlobalConfigPath().getAbsolutePath());
		}
	}
}
