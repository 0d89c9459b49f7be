package com.solrotra.nmr.logging;

import org.slf4j.Logger;

/**
 * Logger handle of a class, writing through the slf4j logger of that class.
 */
public final class NmrLogger {

	private final Logger logger;

	private NmrLogger(Logger logger) {
		this.logger = logger;
	}

	public static NmrLogger getLogger(Class<?> clazz) {
		return new NmrLogger(LoggerFactory.getLogger(clazz));
	}

	public void error(String msg) {
		logger.error(msg);
	}
}
