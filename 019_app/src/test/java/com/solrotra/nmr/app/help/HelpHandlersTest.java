package com.solrotra.nmr.app.help;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.app.Activator;
import com.solrotra.nmr.app.language.Messages;

import java.awt.HeadlessException;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.commands.AbstractHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help documents: the handler copies /doc/&lt;file&gt; of the app bundle to system/data/doc under
 * the program folder (user.dir) and opens it. The tests run headless, so opening ends in a
 * HeadlessException after the copy.
 */
class HelpHandlersTest {

	@TempDir
	Path base;
	private String oldUserDir;

	@BeforeEach
	void useTempProgramFolder() {
		oldUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", base.toString());
	}

	@AfterEach
	void restore() {
		System.setProperty("user.dir", oldUserDir);
	}

	private static void run(AbstractHandler handler) throws Exception {
		try {
			handler.execute(null);
		} catch (HeadlessException expected) {
			// the document is copied before the desktop is asked to open it
		}
	}

	@Test
	void userManualIsCopiedFromTheBundle() throws Exception {
		run(new UserManualHandler());

		File copied = base.resolve("system/data/doc/" + Messages.UserManualHandler_UserManualFileName).toFile();
		assertTrue(copied.isFile());
		try (InputStream in = Activator.class.getResourceAsStream("/doc/" + Messages.UserManualHandler_UserManualFileName)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copied.toPath()));
		}
	}

	@Test
	void commandParameterDocumentAlreadyThereIsKept() throws Exception {
		Path doc = base.resolve("system/data/doc/" + Messages.CommandParaHandler_CommandPara);
		Files.createDirectories(doc.getParent());
		Files.write(doc, "user copy".getBytes());

		run(new CommandParaHandler());

		assertEquals("user copy", new String(Files.readAllBytes(doc)));
	}
}
