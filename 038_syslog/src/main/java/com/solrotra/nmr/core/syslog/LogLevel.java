/*
 * Severity tags that NMRLog prints in brackets and maps to colours.
 */
package com.solrotra.nmr.core.syslog;

public enum LogLevel {
	DEBUG, INFO, WARNING, ERROR
}
