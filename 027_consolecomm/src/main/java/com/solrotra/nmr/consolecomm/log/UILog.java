/*
 * Forwards log lines to the experiment-control service found in the OSGi registry, which receives
 * them through its sendLog method. Each call looks the service up again and releases it after
 * sending, so nothing is held between calls. Without an OSGi context or a registered service, the
 * line is dropped.
 */
package com.solrotra.nmr.consolecomm.log;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;

import org.osgi.framework.ServiceReference;

/**
 * 用于输出Log，log将传递到main的UI层，打印在控制台 注意设置日志级别
 * 
 */
public class UILog {
	private static ServiceReference serviceRef = null;
	private static IExpCtrlInterf expCtrl = null;

	private static void checkExpCtrlService() {
		if (Activator.getOsgiContext() == null) {
			serviceRef = null;
			expCtrl = null;
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrl = null;
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService != null) {
			serviceRef = ref;
			expCtrl = expCtrlService;
		} else {
			serviceRef = null;
			expCtrl = null;
		}
	}

	public static void debug(String log) {
		println("debug", log);
	}

	public static void info(String log) {
		println("info", log);
	}

	public static void warn(String log) {
		println("warn", log);
	}

	public static void error(String log) {
		println("error", log);
	}

	/**
	 * Synchronized because the lookup writes the shared static fields that the send and the
	 * release then read.
	 */
	private static synchronized void println(String logLevel, String logMessage) {
		checkExpCtrlService();
		if (expCtrl != null) {
			expCtrl.sendLog(logLevel, logMessage);
			Activator.getOsgiContext().ungetService(serviceRef);
		}
	}
}
