/*
 * Immutable holder for the fields of one parsed error-log line. Every value is kept as the string
 * it was given, including the line number, so this class does no parsing or checking of its own.
 */
package com.solrotra.nmr.logging.ui.model;

/**
 * One line of nmrerror.log: timestamp level [module] [errorcode] thread class line method - message.
 */
public class ErrorLogEntry {
	private final String timestamp;
	private final String level;
	private final String module;
	private final String errorCode;
	private final String thread;
	private final String className;
	/**
	 * Kept as text, so a value that is not a number is stored unchanged instead of failing here.
	 */
	private final String lineNumber;
	private final String method;
	private final String message;

	/**
	 * Every argument is a String, so swapping two of them still compiles and only shows up as
	 * mislabelled columns; keep the order of the log line.
	 */
	public ErrorLogEntry(String timestamp, String level, String module, String errorCode, String thread,
			String className, String lineNumber, String method, String message) {
		this.timestamp = timestamp;
		this.level = level;
		this.module = module;
		this.errorCode = errorCode;
		this.thread = thread;
		this.className = className;
		this.lineNumber = lineNumber;
		this.method = method;
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getModule() {
		return module;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getThread() {
		return thread;
	}

	public String getClassName() {
		return className;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public String getMethod() {
		return method;
	}

	public String getMessage() {
		return message;
	}
}
