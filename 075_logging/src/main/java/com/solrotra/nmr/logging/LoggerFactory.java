package com.solrotra.nmr.logging;

import org.slf4j.Logger;

/**
 * The program's one entry to its loggers: every part asks here, by class or by
 * the name of a log channel ("audit", "automation", "DataIO", ...), and gets
 * the slf4j logger that the logback configuration routes.
 */
public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return org.slf4j.LoggerFactory.getLogger(clazz);
	}

	public static Logger getLogger(String name) {
		return org.slf4j.LoggerFactory.getLogger(name);
	}
}
