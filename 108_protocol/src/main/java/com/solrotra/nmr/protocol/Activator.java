/*
 * OSGi entry point for the protocol bundle. The framework calls start, which prints and debug-logs
 * a start message and then runs initConfig, whose body is empty; stop only prints.
 */
package com.solrotra.nmr.protocol;

import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator implements BundleActivator {

    final Logger logger = LoggerFactory.getLogger(Activator.class);

    public void start(BundleContext context) throws Exception {
        System.out.println("start protocal bundle!");
        logger.debug("start protocal bundle");

        initConfig();

    }

    public void stop(BundleContext context) throws Exception {
        System.out.println("stop protocal!");
    }

    private void initConfig() {
    }

}
