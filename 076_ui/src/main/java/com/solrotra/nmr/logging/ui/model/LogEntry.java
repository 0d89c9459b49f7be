/*
 * Immutable triple of strings for one audit-trail line, stored exactly as given, so callers split
 * the line before building an entry.
 */
package com.solrotra.nmr.logging.ui.model;

/**
 * One line of the audit trail: "timestamp - user - action".
 */
public class LogEntry {
	private final String timestamp;
	private final String user;
	private final String action;

	public LogEntry(String timestamp, String user, String action) {
		this.timestamp = timestamp;
		this.user = user;
		this.action = action;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUser() {
		return user;
	}

	public String getAction() {
		return action;
	}
}
