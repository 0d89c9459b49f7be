/*
 * Runs the bundle lifecycle for the He and N2 level meter plug-in. On start it loads the stored
 * parameters and hands the bundle context to the manager. It then registers the manager as the
 * listener for console packets and launches the two background threads. On stop it signals both
 * threads and clears the shared instance.
 */
package com.solrotra.nmr.instrument.hen2meter;

import com.solrotra.nmr.instrument.hen2meter.manager.HeN2MeterManager;
import com.solrotra.nmr.instrument.hen2meter.manager.HelevelReadThread;
import com.solrotra.nmr.instrument.hen2meter.manager.LevelMeterThread;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.solrotra.nmr.instrument.hen2meter";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The thread that schedules automatic He readings. It is kept so stop can signal it.
	 */
	private LevelMeterThread readThread = null;
	// read He level thread 
	private HelevelReadThread helevelReadThread = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start hen2 meter bundle");
		super.start(context);
		plugin = this;
		
		// init params
		HeN2MeterParamManager.getInstance().initParams();
		// The context must be set before the listener registration below, because
		// setHeN2MeterDataListener logs and returns early while the context is null.
		HeN2MeterParamManager.getInstance().init();
		
		//1 set bundle context
		HeN2MeterManager.getInstance().setContext(context);
		//2 addHttpDataListener
		HeN2MeterManager.getInstance().setHeN2MeterDataListener(HeN2MeterManager.getInstance());
		//3 control level meter
		readThread = new LevelMeterThread();
		// The scheduler only raises the reading flag. The He read thread polls that flag and
		// performs the actual reading.
		readThread.start();
		helevelReadThread = new HelevelReadThread();
		helevelReadThread.start();
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop the hen2meter bundle");
		if (readThread != null) {
			// stopThread only sets a flag. Each thread ends at its next check, and stop does not
			// wait for it.
			readThread.stopThread();

		}
		if (helevelReadThread != null) {
			helevelReadThread.stopThread();
		}
		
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
