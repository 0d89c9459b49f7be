package com.solrotra.nmr.logging;

/**
 * Shared state of the audit-log upload: the line of the audit log from which the
 * next upload starts (-1 when none is pending), and whether a rolled audit log
 * was zipped and waits to be sent.
 */
public final class AuditFileUploadManager {

	private static final AuditFileUploadManager INSTANCE = new AuditFileUploadManager();

	private volatile int startLine = -1;
	private volatile boolean auditZip;

	private AuditFileUploadManager() {
	}

	public static AuditFileUploadManager getInstance() {
		return INSTANCE;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public boolean isAuditZip() {
		return auditZip;
	}

	public void setAuditZip(boolean auditZip) {
		this.auditZip = auditZip;
	}
}
