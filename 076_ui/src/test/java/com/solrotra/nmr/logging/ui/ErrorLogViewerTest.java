/*
 * Checks the error-log viewer against files written like the program's: a real logback context
 * writes logs/nmrerror.log under a temporary user.dir, hand-made lines and zipped daily archives
 * are added, and the rows are read from the dialog table or from LogReaderUtil. The display check
 * sits in the per-test setup, so every test here, including the pure reader check, skips without
 * X.
 */
package com.solrotra.nmr.logging.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.logging.ui.handler.ShowErrorLogViewHandler;
import com.solrotra.nmr.logging.ui.util.DateUtils;
import com.solrotra.nmr.logging.ui.util.LogReaderUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.qos.logback.classic.LoggerContext;

/** Error log viewer: the menu command opens ErrorLogViewDialog on logs/nmrerror.log. */
class ErrorLogViewerTest {

	private static final String TITLE = "Error Log Viewer";

	@TempDir
	Path home;
	private String userDir;

	@BeforeEach
	void useTempProgramFolder() {
		// A failed assumption aborts before userDir is saved, but the after-each method still
		// runs, hence its null check.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
	}

	@AfterEach
	void restore() {
		if (userDir != null) {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void showsErrorsFromTheErrorFileAndSkipsMalformedLines() throws Exception {
		LoggerContext logging = LogFixture.programLogging();
		// WARN stays out of the error file, so this line must not show as a row.
		logging.getLogger(ErrorLogViewerTest.class).warn("below the ERROR threshold");
		logging.getLogger(ErrorLogViewerTest.class).error("probe - tuning failed");
		logging.stop();
		Path errorLog = home.resolve("logs/nmrerror.log");
		// Appended after the context is stopped, so this unparsable line is the last one in the
		// file.
		Files.writeString(errorLog, "not a log line\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);

		List<String[]> rows = LogFixture.rowsShown(new ShowErrorLogViewHandler(), TITLE);

		// One row: the warning was filtered and the appended line skipped.
		assertEquals(1, rows.size());
		String[] row = rows.get(0);
		// time, module, error code, thread, class, method, message
		assertArrayEquals(new String[] { "Other", "", Thread.currentThread().getName(), ErrorLogViewerTest.class.getName(),
				"showsErrorsFromTheErrorFileAndSkipsMalformedLines", "probe - tuning failed" },
				java.util.Arrays.copyOfRange(row, 1, 7));
		// The timestamp has the "yyyy-MM-dd HH:mm:ss.SSS" width of 23 characters; the row text is
		// the failure message.
		assertEquals(23, row[0].length(), row[0]);
	}

	@Test
	void searchingTwiceBeforeTheCurrentLogShowsEachArchivedEntryOnce() throws Exception {
		Files.createDirectories(home.resolve("logs"));
		// This hand-written line has no bracketed module or error code, yet the test still expects
		// it counted below.
		Files.writeString(home.resolve("logs/nmrerror.log"),
				"2024-03-02 09:00:00.000 ERROR main com.solrotra.Probe 42 tune - current failure\n", StandardCharsets.UTF_8);
		LogFixture.zip(home.resolve("logs/2024-03-01/nmrerror.0.log.zip"), "nmrerror.0.log",
				"2024-03-01 08:00:00.000 ERROR main com.solrotra.Probe 42 tune - archived failure\n");
		ErrorLogViewDialog dialog = new ErrorLogViewDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertEquals(2, LogFixture.search(dialog.getShell(), "2024-03-01", "").size());
			// Repeating the same search must give the same two rows, one archived and one current,
			// instead of adding the archive again.
			assertEquals(2, LogFixture.search(dialog.getShell(), "2024-03-01", "").size());
		} finally {
			dialog.close();
		}
	}

	@Test
	void anEndDateBeforeTheStartDateReadsNoArchives() throws Exception {
		Files.createDirectories(home.resolve("logs"));
		// A start date after the end date must give an empty list, not an error.
		assertEquals(0, LogReaderUtil.readErrorLogEntriesFromDir(home.resolve("logs").toString(),
				DateUtils.getDate("2024-03-02", "yyyy-MM-dd").getTime(), DateUtils.getDate("2024-03-01", "yyyy-MM-dd").getTime()).size());
	}

	@Test
	void missingErrorLogOpensAnEmptyViewer() throws Exception {
		// No logs folder exists at all here, and the viewer still has to open.
		assertEquals(0, LogFixture.rowsShown(new ShowErrorLogViewHandler(), TITLE).size());
	}
}
