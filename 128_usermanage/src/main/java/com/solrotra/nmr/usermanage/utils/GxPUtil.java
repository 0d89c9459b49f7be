/*
 * Looks up the web server service from the bundle context once and caches it in static fields,
 * then uses it to ask for the GxP thread to start. startGxPThread calls checkWebService itself, so
 * callers need no separate setup step, and each failure is logged and ends the call without an
 * exception.
 */
package com.solrotra.nmr.usermanage.utils;

import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.Activator;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class GxPUtil {

	private static Logger log = LoggerFactory.getLogger(GxPUtil.class);
	private static ServiceReference webRef = null;
	private static IWebServerInterf webService = null;
	
	public static void checkWebService() {
		if (webService != null) {
			return;
		}
		if (Activator.getContext() == null) {
			log.error("Failed to get common context.");
			return;
		}
		webRef = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRef == null) {
			log.error("Failed to get GxP reference!");
			return;
		}
		webService = (IWebServerInterf) Activator.getContext().getService(webRef);
		// A reference whose service is no longer available is released and cleared, so the next
		// call to checkWebService tries the whole lookup again.
		if (webService == null) {
			Activator.getContext().ungetService(webRef);
			webRef = null;
			return;
		}
	}
	
	public static void startGxPThread() {
		checkWebService();
		if (webService == null) {
			log.error("Failed to get gxp service!");
			return;
		}
		if (!webService.startGxPThread()) {
			log.error("failed to Start GxP thread!");
			return;
		}
	}
}
