/*
 * Uploads the audit log file to a web server in steps, keeping the number of lines already sent as
 * the start line in AuditFileUploadManager. uploadAuditlogFirst does a full first upload on a new
 * thread and sets the start line to the file's line count on success or to 0 on failure.
 * syncAuditlog then sends only the lines after that start line. The start line is -1 while an
 * upload is in progress, and syncAuditlog returns early whenever it is negative.
 */
package com.solrotra.nmr.usermanage.gxp;

import com.solrotra.nmr.common.util.WebServerUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.AuditFileUploadManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class SyncAuditLogService {
	private Logger log = LoggerFactory.getLogger(SyncAuditLogService.class);
	
	private static SyncAuditLogService instance = null;

	public static SyncAuditLogService getInstance() {
		if (instance == null) {
			instance = new SyncAuditLogService();
		}

		return instance;
	}
	
	private SyncAuditLogService() {		
	
	}
	
	
	public void uploadAuditlogFirst() {
		new Thread(new Runnable() {
		    public void run() {
		        try {
			        if (WebServerUtil.uploadAuditlogFirst()) {
			        	// Counting the lines after the full upload makes the next incremental sync
			        	// begin after them.
			        	File auditFile = FileSecurityUtil.getAuditLogFile();
				        long lines;
				        try (Stream<String> s = Files.lines(Paths.get(auditFile.getPath()))) {
				        	lines = s.count();
				        }
				        AuditFileUploadManager.getInstance().setStartLine((int)lines);
			        } else {
			        	AuditFileUploadManager.getInstance().setStartLine(0);
			        	log.error("The audit trail synchronization error!");
			        	UILogs.error("The audit trail synchronization error!!");
			        }	
				} catch (IOException e) {
					AuditFileUploadManager.getInstance().setStartLine(0);
					log.error("Failed to upload audit file2!" + e.getMessage());
				}	
		    }
		  }).start();
	}
	
	
	public void syncAuditlog() throws IOException {
		File auditFile = FileSecurityUtil.getAuditLogFile();
		int startLine = AuditFileUploadManager.getInstance().getStartLine();
		if (startLine < 0) {
			log.error("audit start line < 0, line = " + startLine);
			return;
		}		
		
		long lines;
		try (Stream<String> s = Files.lines(Paths.get(auditFile.getPath()))) {
			lines = s.count();
		}
		// Equal counts mean nothing new to send. Fewer lines than were already sent means the file
		// got shorter, and nothing is sent.
		if (lines == startLine) {
			log.debug("audit log not change, line = " + startLine);
			return;
		} else if (lines < startLine) {
			log.error("audit file error!");
			return;
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(auditFile), "utf-8"));
		int num = 0;
		String line = null;
		StringBuffer result = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			num ++;
			if (startLine < num && num <= lines) {
				result.append(line).append("\r\n");
			}
		}
		reader.close();
		
		// Set to -1 during the upload, then restored: to the new count on success, or to the old
		// value on failure so the same lines are sent again next time.
		AuditFileUploadManager.getInstance().setStartLine(-1);
        if(WebServerUtil.syncAuditLog(result.toString())) {
        	AuditFileUploadManager.getInstance().setStartLine((int)lines);
		} else {
			AuditFileUploadManager.getInstance().setStartLine(startLine);
			log.error("auto sync audit trail error");
			UILogs.error("auto sync audit trail error");
		}
	}

}
