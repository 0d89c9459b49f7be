/*
 * Checks that SyncAuditLogService uploads only the audit-log lines after AuditFileUploadManager's
 * start line and moves that mark only when the upload is accepted. A proxy IWebServerInterf in the
 * TestEnv services map records the text given to syncAuditLog and returns the accept flag. The
 * shared log file's content is saved first and restored, or the file deleted, afterwards, and the
 * proxy is removed so later tests do not find it.
 */
package com.solrotra.nmr.usermanage.gxp;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.logging.AuditFileUploadManager;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;
import com.solrotra.nmr.usermanage.TestEnv;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** GxP audit-trail sync: only the lines written since the last sync go to the web server. */
class SyncAuditLogServiceTest {

	@Test
	void sendsNewLinesAndMovesTheMark() throws Exception {
		TestEnv.init();
		String[] sent = new String[1];
		boolean[] accept = { true };
		// Put directly in the map so the service's lookup reaches this proxy; any other interface
		// method returns null.
		TestEnv.services.put(IWebServerInterf.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebServerInterf.class }, (p, m, a) -> {
					if (m.getName().equals("syncAuditLog")) {
						sent[0] = (String) a[0];
						return accept[0];
					}
					return null;
				}));
		File log = FileSecurityUtil.getAuditLogFile();
		// Kept so the finally block can put the shared log back as it was.
		String saved = log.exists() ? Files.readString(log.toPath()) : null;
		try {
			log.getParentFile().mkdirs();
			Files.write(log.toPath(), "a\nb\nc\n".getBytes(StandardCharsets.UTF_8));
			AuditFileUploadManager.getInstance().setStartLine(1);
			SyncAuditLogService.getInstance().syncAuditlog();
			assertEquals("b\r\nc\r\n", sent[0]);
			assertEquals(3, AuditFileUploadManager.getInstance().getStartLine());

			Files.write(log.toPath(), "a\nb\nc\nd\n".getBytes(StandardCharsets.UTF_8));
			accept[0] = false; // a failed upload keeps the old mark, so the lines are sent again later
			SyncAuditLogService.getInstance().syncAuditlog();
			// Only d follows mark 3; it is still sent although the upload then fails.
			assertEquals("d\r\n", sent[0]);
			assertEquals(3, AuditFileUploadManager.getInstance().getStartLine());
		} finally {
			TestEnv.services.remove(IWebServerInterf.class.getName());
			if (saved == null) {
				log.delete();
			} else {
				Files.writeString(log.toPath(), saved);
			}
		}
	}
}
