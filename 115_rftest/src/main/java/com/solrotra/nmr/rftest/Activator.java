package com.solrotra.nmr.rftest;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rftest.constant.RFTestConst;
import com.solrotra.nmr.rftest.manager.RFTestManager;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator extends AbstractUIPlugin {
    
    private Logger logger = LoggerFactory.getLogger(Activator.class);

    // The plug-in ID
    public static final String PLUGIN_ID = "com.solrotra.nmr.rftest"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;
    
    // The bundle context
    private static BundleContext bundlecontext = null;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start( BundleContext context ) throws Exception {
        System.out.println("start hardware.rftest bundle");
        super.start(context);

        // Both statics are set before the listener registration below, because RFTestManager finds
        // the experiment controller through getContext(), which would otherwise still be null.
        plugin = this;
        bundlecontext = context;

        // Registration runs before the Q2 check in initConfig, so the listener is added on every
        // console version.
        RFTestManager.getInstance().addHttpDataListener();
        
        initConfig();
    }

    /**
     * Copy the RF test data file to the auto directory if it is missing.
     */
    private void initConfig() {
        
        boolean Q2Version = NMRGlobal.getInstance().isQ2ConsoleVersion();
        // Non-Q2 consoles get no data file here. The start methods in RFTestManager copy it
        // themselves when it is missing.
        if (!Q2Version) {
            logger.warn("The current version is not Q2 and does not initialize.");
            return;
        }
        File autoDir = SystemPathManager.getAutoPath(NMRGlobal.getInstance()
                .getConsoleVersion());
        if (autoDir == null) {
            logger.error("Auto directory not created");
            return;
        }

        // RF Test data file parameter. (*.nmr)
        File nmrFile = new File(autoDir, RFTestConst.NMR_FILE);
        // An existing data file is never overwritten, so its contents survive restarts.
        if (!nmrFile.exists()) {
            ConfigFileManager.copyFileToSystemPath(Activator.class,
                    RFTestConst.RESOURCES_DATA_PATH + "/" + RFTestConst.NMR_FILE,
                    autoDir.getAbsolutePath());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop( BundleContext context ) throws Exception {
        System.out.println("stop hardware.rftest bundle");

        // Runs while the bundle context is still usable, because removal also looks up the service
        // through getContext().
        RFTestManager.getInstance().removeHttpDataListener();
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
     * Get system bundle context object
     * 
     * @return system bundle context object
     */
    public static BundleContext getContext() {
        return bundlecontext;
    }

}
