package com.solrotra.nmr.common.util;

import java.io.File;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

public class Utils {

	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * Asks the user management service for the instrument password; false when the service
	 * is not there or the password is not given.
	 */
	public static boolean checkInstrumentPwd() {
		BundleContext context = Activator.getContext();
		if (context == null) {
			logger.error("context == null");
			return false;
		}
		ServiceReference<?> ref = context.getServiceReference(IUserManageInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		try {
			IUserManageInterf service = (IUserManageInterf) context.getService(ref);
			return service != null && service.checkInstrumentPwd();
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * The root under which each user group's and user's data folders are made: data/ in the
	 * program's data directory.
	 */
	public static String getDefaultDataPath() {
		return new File(SystemPathManager.getBasePath(), "data").getAbsolutePath().replace('\\', '/');
	}

	public static boolean isWindows10OrHigher() {
		String name = System.getProperty("os.name", "");
		if (!name.startsWith("Windows")) {
			return false;
		}
		try {
			return Double.parseDouble(System.getProperty("os.version", "0")) >= 10.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
