/*
 * Names the five log levels as lower-case strings, info, debug, warning, error and fatal.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface ILogConstants {
	public static final String LOG_INFO="info";
	public static final String LOG_DEBUG="debug";
	public static final String LOG_WARNING="warning";
	public static final String LOG_ERROR="error";
	public static final String LOG_FATAL="fatal";

}
