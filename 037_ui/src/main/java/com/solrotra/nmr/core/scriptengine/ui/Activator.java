/*
 * Plugin activator for the script engine UI bundle. start keeps this instance and the
 * BundleContext in static fields, read through getDefault and getOsgiContext. stop clears both
 * before calling the superclass, so both getters return null before start and after stop.
 */
package com.solrotra.nmr.core.scriptengine.ui;

import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator extends AbstractUIPlugin {

    /**第三方日志记录器*/
    private static Logger logger = LoggerFactory.getLogger(Activator.class);
    
    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.solrotra.nmr.core.scriptengine.ui"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Static, so callers without an Activator instance can still reach the context; it is non-null
     * only between start and stop.
     */
    private static BundleContext osgiContext = null;
    
    /**
     * 当前OSGi环境
     */
    public static BundleContext getOsgiContext() {
        return osgiContext;
    }
        
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        logger.debug("start scriptengine ui bundle");
        // super.start runs before the static fields are set, so getDefault stays null until the
        // superclass start has finished.
        super.start(context);
        plugin = this;
        osgiContext = context;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        logger.debug("stop scriptengine ui bundle");
        plugin = null;
        osgiContext = null;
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
