package com.solrotra.nmr.logging;

import com.solrotra.nmr.logging.appender.HttpErrorLogAppender;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

/**
 * Forwards the ERROR logs of this process to a remote HTTP endpoint: initialize
 * attaches an {@link HttpErrorLogAppender} for the given URL to the root logger,
 * shutdown detaches and stops it.
 */
public final class ErrorLogForwarder {

	private static final String APPENDER_NAME = "HTTP_ERROR_LOG";

	private static HttpErrorLogAppender appender;

	private ErrorLogForwarder() {
	}

	public static synchronized void initialize(String serverUrl) {
		shutdown();
		LoggerContext context = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
		HttpErrorLogAppender httpAppender = new HttpErrorLogAppender();
		httpAppender.setName(APPENDER_NAME);
		httpAppender.setContext(context);
		httpAppender.setServerUrl(serverUrl);
		httpAppender.start();
		if (!httpAppender.isStarted()) {
			return;
		}
		context.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(httpAppender);
		appender = httpAppender;
	}

	public static synchronized void shutdown() {
		if (appender == null) {
			return;
		}
		LoggerContext context = (LoggerContext) appender.getContext();
		context.getLogger(Logger.ROOT_LOGGER_NAME).detachAppender(appender);
		appender.stop();
		appender = null;
	}
}
