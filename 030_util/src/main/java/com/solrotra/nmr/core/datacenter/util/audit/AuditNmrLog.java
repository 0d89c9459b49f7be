/*
 * Appends one audit line to the log at treePath inside the file at filePath. The line joins the
 * user, the version, the host name and the message with " , ". If the host lookup fails, "unknown"
 * is used. Write errors are printed and swallowed, so callers never see them.
 */
package com.solrotra.nmr.core.datacenter.util.audit;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.net.UnknownHostException;

/**
 * 核磁兼容审计帮助类
 */
public class AuditNmrLog {

	/**
	 * 写审计信息
	 * @param filePath
	 * @param treePath
	 * @param message
	 */
	public static void write(String filePath, String treePath, String message) {
		String who = NmrUser.username;
		String version = NmrGlobal.getInstance().getVersion();
		String console = "";
		try {
			console = java.net.InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			console = "unknown";
		}
		
		// For example, user "op", version "2.1", host "lab1" and message "saved" give "op , 2.1 ,
		// lab1 , saved".
		String log = who + " , " + version + " , " + console + " , " + message;
		
		try {
			new WnmrOut().appendLog(new File(filePath), treePath, log);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
