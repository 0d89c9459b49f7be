/*
 * Marks the start and stop of the system parameter OSGi bundle with debug log messages; neither
 * method uses the bundle context or registers anything.
 */
package com.solrotra.nmr.sysparameter;

import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator implements BundleActivator
{
	private static Logger logger = LoggerFactory.getLogger(Activator.class);

	@Override
	public void start(BundleContext context) throws Exception
	{
		logger.debug("start system parameter bundle!");
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		logger.debug("stop system parameter bundle!");
	}
}
