/*
 * Exercises the audit log check: FileSecurityUtil.verify checks the audit log against a signature
 * in sys.txt beside it, and recover restores the log from a backup. setUp points user.dir at a
 * temp folder before asking for the log path, so every file lands there. tearDown restores the old
 * user.dir.
 */
package com.solrotra.nmr.logging.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

class FileSecurityUtilTest {

	@TempDir
	Path home;
	private String userDir;
	private File log;
	private File sign;

	@BeforeEach
	void setUp() {
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		log = FileSecurityUtil.getAuditLogFile();
		// sys.txt beside the audit log is where the test places a signature.
		sign = new File(log.getParentFile(), "sys.txt");
		log.getParentFile().mkdirs();
	}

	@AfterEach
	void tearDown() {
		System.setProperty("user.dir", userDir);
	}

	@Test
	void verifyRejectsForeignSignatureAndLoneFiles() throws Exception {
		// verify passes when neither file exists, and again with an empty log.
		assertTrue(FileSecurityUtil.verify());

		Files.writeString(log.toPath(), "");
		assertTrue(FileSecurityUtil.verify());
		Files.writeString(log.toPath(), "2024-03-01 10:15:00.123 - alice - Login\n");
		// A log with content but no signature fails.
		assertFalse(FileSecurityUtil.verify());

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String foreignKey = Base64.getEncoder().encodeToString(
				generator.generateKeyPair().getPrivate().getEncoded());
		// A signature made with a freshly generated private key still fails.
		Files.writeString(sign.toPath(), RSAUtil.signKey(Files.readAllBytes(log.toPath()), foreignKey),
				StandardCharsets.UTF_8);
		assertFalse(FileSecurityUtil.verify());

		Files.delete(log.toPath());
		// A signature without its log fails.
		assertFalse(FileSecurityUtil.verify());
	}

	@Test
	@DisabledOnOs(OS.WINDOWS)
	void missingAuditFilesWithBackupFailVerifyAndRecoverCopiesBackup() throws Exception {
		// A backup alone, with no log or signature, makes verify fail; recover then writes the
		// backup's text into the log.
		FileSecurityUtil.saveBackup("2024-03-01 10:15:00.123 - alice - Login\n");
		assertFalse(FileSecurityUtil.verify());

		FileSecurityUtil.recover();
		assertEquals("2024-03-01 10:15:00.123 - alice - Login\n", Files.readString(log.toPath()));
	}
}
