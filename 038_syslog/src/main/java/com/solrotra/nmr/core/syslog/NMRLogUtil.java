/*
 * Backs the ILogListener service that Activator publishes. A trimmed level name of debug, info,
 * warn or error goes to NMRLog, and other names are ignored.
 */
package com.solrotra.nmr.core.syslog;

import com.solrotra.nmr.consolecomm.interfaces.ILogListener;

public class NMRLogUtil implements ILogListener {
	@Override
	public void println(String logLevel, String logMessage) {
		if(logLevel == null){
			System.out.println("logLevel == null");
			return;
		}
		switch(logLevel.trim()){
		case "debug":
			NMRLog.debug(logMessage);
			break;
		case "info":
			NMRLog.info(logMessage);
			break;
		case "warn":
			NMRLog.warn(logMessage);
			break;
		case "error":
			NMRLog.error(logMessage);
			break;
		default:
			break;
		}
	}
}
