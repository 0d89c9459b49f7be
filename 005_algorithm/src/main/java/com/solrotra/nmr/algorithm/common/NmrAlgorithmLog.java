/*
 * Static logging helpers: each double method writes one message at one level to the "algorithm"
 * SLF4J logger and then to UILogs.
 */
package com.solrotra.nmr.algorithm.common;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

/**
 * <p>写日志类<p>
 */
public class NmrAlgorithmLog {
	
	private static Logger log = LoggerFactory.getLogger("algorithm");
	
	//起一个简单的名字
	public static Logger getLogger4j()
	{
		// The same logger the double methods write to.
		return log;
	}
	//方便打印日志的几种方法
	public static void doubleDebug(String info){
		log.debug(info);
		UILogs.debug(info);
	}
	
	public static void doubleInfo(String info) {
		log.info(info);
		UILogs.info(info);
	}
	
	public static void doubleWarn(String info){
		log.warn(info);
		UILogs.warn(info);
	}
	
	public static void doubleError(String info){
		log.error(info);
		UILogs.error(info);
	}


}
