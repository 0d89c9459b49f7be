package com.solrotra.nmr.process.common.others;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.syslog.NMRLog;

import org.slf4j.Logger;

/**
 * nmr process log.
 * 
 */
public class NmrDPLog {

	/**
	 * 获得Logger.
	 * 
	 * @return process日志
	 */
	public static Logger proLogger() {
		// The logger is looked up by name on each call.
		return NmrLog4j.log("process");
	}

	/**
	 * 添加debug信息.
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void doubleProDebug(String info) {
		// Each double* method writes the same text to both the "process" logger and NMRLog, so it
		// appears in both logs.
		proLogger().debug(info);
		NMRLog.debug(info);
	}

	/**
	 * 添加info信息.
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void doubleProInfo(String info) {
		proLogger().info(info);
		NMRLog.info(info);
	}

	/**
	 * 添加warn信息.
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void doubleProWarn(String info) {
		proLogger().warn(info);
		NMRLog.warn(info);
	}

	/**
	 * 添加error信息.
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void doubleProError(String info) {
		proLogger().error(info);
		NMRLog.error(info);
	}
}
