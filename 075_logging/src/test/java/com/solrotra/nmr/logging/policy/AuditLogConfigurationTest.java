/*
 * Loads the UI logback configuration into a fresh LoggerContext with user.dir pointing at a temp
 * folder. It then writes two entries to the audit logger and checks that the audit log holds
 * exactly those entries and is the only file in its folder. The finally block stops the context,
 * which closes its appenders, and puts the old user.dir back for later tests.
 */
package com.solrotra.nmr.logging.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.logging.utils.FileSecurityUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.util.StatusPrinter;

/**
 * Loads the program's UI logback configuration as ConfigFileManager.logbackConfig does and
 * writes audit entries in the form AuditsysLog builds them.
 */
class AuditLogConfigurationTest {

	@TempDir
	Path home;

	@Test
	void auditEntriesLandVerbatimInAuditLogWithoutRollover() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		LoggerContext context = new LoggerContext();
		try {
			JoranConfigurator configurator = new JoranConfigurator();
			configurator.setContext(context);
			configurator.doConfigure(getClass().getResource("/ui/logback.xml"));
			StatusPrinter.printInCaseOfErrorsOrWarnings(context);
			// Any status at WARN or above, such as a configuration element logback cannot apply,
			// fails the test.
			assertTrue(context.getStatusManager().getCopyOfStatusList().stream()
					.allMatch(s -> s.getLevel() < Status.WARN));

			String first = "2024-03-01 10:15:00.123 - alice - Login\n";
			String second = "2024-03-01 10:16:00.456 - alice - Start acquisition\n";
			context.getLogger("audit").info(first);
			context.getLogger("audit").info(second);

			File auditLog = FileSecurityUtil.getAuditLogFile();
			// The messages already end with a newline, so the log must hold them byte for byte
			// with nothing added.
			assertEquals(first + second, Files.readString(auditLog.toPath(), StandardCharsets.UTF_8));
			// One file in the folder means no rolled-over copy was made.
			assertEquals(1, auditLog.getParentFile().list().length);
		} finally {
			context.stop();
			System.setProperty("user.dir", userDir);
		}
	}
}
