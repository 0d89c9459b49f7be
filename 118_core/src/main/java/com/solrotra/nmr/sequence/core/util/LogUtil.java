package com.solrotra.nmr.sequence.core.util;

/**
 * 
 * 日志类
 */
public class LogUtil {
	/**
	 * 函数名	: d<br/>
	 * 函数描述	: 在console中打印debug的信息<br/>
	 * 参		: msg
	 * 返回值	: 无
	 */
	public static void d(String msg) {
		// Both levels go to standard output, not through the "sequence" logger.
		System.out.println("Debug: " + msg);
	}

	/**
	 * 函数名	: e<br/>
	 * 函数描述	: 在console中打印error的信息<br/>
	 * 参		: msg
	 * 返回值	: 无
	 */
	public static void e(String msg) {
		System.out.println("Error: " + msg);
	}
}
