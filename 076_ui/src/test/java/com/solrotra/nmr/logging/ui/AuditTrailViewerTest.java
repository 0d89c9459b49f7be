/*
 * Checks audit-trail reading end to end: entries are written through the program's logback setup,
 * or as zip archives in date-named folders under a temporary user.dir, and are read back either
 * from the viewer dialog's table or directly through LogReaderUtil. Each test points user.dir at
 * the temp folder first and restores it afterwards, so the program's relative audit folder lands
 * there. Tests that open SWT shells skip themselves when no X display is set, while the plain
 * reader checks run anywhere.
 */
package com.solrotra.nmr.logging.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.logging.ui.handler.ShowAuditTrailViewHandler;
import com.solrotra.nmr.logging.ui.model.LogEntry;
import com.solrotra.nmr.logging.ui.util.DateUtils;
import com.solrotra.nmr.logging.ui.util.LogReaderUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.qos.logback.classic.LoggerContext;

/** Audit trail viewer: the menu command opens LogGuiDialog on system/data/audit/auditsys.log. */
class AuditTrailViewerTest {

	@TempDir
	Path home;
	private String userDir;

	@BeforeEach
	void useTempProgramFolder() {
		userDir = System.getProperty("user.dir");
		// Must happen before anything resolves the audit folder, because the path is taken
		// relative to user.dir.
		System.setProperty("user.dir", home.toString());
	}

	@AfterEach
	void restore() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	void showsAuditEntriesNewestFirstAndSkipsMalformedLines() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		LoggerContext logging = LogFixture.programLogging();
		// in the form AuditsysLog.audit builds them
		logging.getLogger("audit").info("2024-03-01 10:15:00.123 - alice - Login\n");
		logging.getLogger("audit").info("not an audit entry\n");
		logging.getLogger("audit").info("2024-03-01 10:16:00.456 - bob - Start acquisition - exp 1\n");
		// Stopping the context closes its appenders, so the file is complete before the viewer
		// reads it.
		logging.stop();

		List<String[]> rows = LogFixture.rowsShown(new ShowAuditTrailViewHandler(), "Audit Trail Viewer");

		assertEquals(2, rows.size());
		// Newest first, and the malformed middle line is dropped. The action keeps its inner " -
		// ", so only the first two separators split the line: "bob" is the user and "Start
		// acquisition - exp 1" is the action.
		assertArrayEquals(new String[] { "2024-03-01 10:16:00.456", "bob", "Start acquisition - exp 1" }, rows.get(0));
		assertArrayEquals(new String[] { "2024-03-01 10:15:00.123", "alice", "Login" }, rows.get(1));
	}

	@Test
	void laterEndDateReadsTheArchivesItReaches() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Path audit = home.resolve("system/data/audit");
		Files.createDirectories(audit);
		Files.writeString(audit.resolve("auditsys.log"), "2024-03-05 10:00:00.000 - carol - Login\n");
		// Archives sit in one folder per day, and the zip entry carries the current log's file
		// name.
		LogFixture.zip(audit.resolve("2024-03-01/auditlog-0.log.zip"), "auditsys.log", "2024-03-01 10:00:00.000 - alice - Login\n");
		LogFixture.zip(audit.resolve("2024-03-03/auditlog-0.log.zip"), "auditsys.log", "2024-03-03 10:00:00.000 - bob - Login\n");
		LogGuiDialog dialog = new LogGuiDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// A one-day range on 2024-03-01 must reach that day's archive.
			assertArrayEquals(new String[] { "2024-03-01 10:00:00.000", "alice" },
					LogFixture.search(dialog.getShell(), "2024-03-01", "2024-03-01").get(0));
			List<String[]> rows = LogFixture.search(dialog.getShell(), "2024-03-02", "2024-03-04");
			assertEquals(1, rows.size());
			// The range 03-02 to 03-04 reaches only the 03-03 archive: alice (03-01) falls before
			// it and carol (03-05, current file) after it, so one row remains.
			assertArrayEquals(new String[] { "2024-03-03 10:00:00.000", "bob" }, rows.get(0));
		} finally {
			dialog.close();
		}
	}

	@Test
	void aRangeOverSeveralArchivedDaysReadsEachOfThem() throws Exception {
		Path audit = home.resolve("system/data/audit");
		LogFixture.zip(audit.resolve("2024-03-01/auditlog-0.log.zip"), "auditsys.log", "2024-03-01 10:00:00.000 - alice - Login\n");
		LogFixture.zip(audit.resolve("2024-03-03/auditlog-0.log.zip"), "auditsys.log", "2024-03-03 10:00:00.000 - bob - Login\n");
		// No display is needed here; the reader is called directly, and it should find both
		// archived days in the range 03-01 to 03-04.
		List<LogEntry> entries = LogReaderUtil.readLogEntriesForAudits(audit.toString(),
				DateUtils.getDate("2024-03-01", "yyyy-MM-dd").getTime(), DateUtils.getDate("2024-03-04", "yyyy-MM-dd").getTime());
		assertEquals(2, entries.size());
	}

	@Test
	void missingAuditLogOpensAnEmptyViewer() throws Exception {
		// The reader itself throws when the file is absent; the assertion below shows the handler
		// turns that into an empty table. It runs before the display check, so it also runs
		// headless.
		assertThrows(NoSuchFileException.class,
				() -> LogReaderUtil.readLogEntriesForAudit(home.resolve("system/data/audit/auditsys.log").toString()));
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		assertEquals(0, LogFixture.rowsShown(new ShowAuditTrailViewHandler(), "Audit Trail Viewer").size());
	}
}
