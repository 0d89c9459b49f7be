/*
 * Runs the UI mode switch handler against a JUnit temp folder by pointing the user.dir system
 * property at it before each test and restoring it after. The test loads the mode once so the file
 * exists, toggles twice, then stores PRINT and toggles again.
 */
package com.solrotra.nmr.app.ribbon.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The switch command flips ui.mode in system/global/ribbon.xml (under user.dir) between MAIN and
 * RIBBON and leaves PRINT alone.
 */
class UIModeSwitchHandlerTest {

	@TempDir
	Path home;
	/**
	 * user.dir is JVM-wide, so the real value is kept here and put back after each test to keep
	 * later tests unaffected.
	 */
	private String savedUserDir;

	@BeforeEach
	void pointUserDirAtTemp() {
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
	}

	@AfterEach
	void restoreUserDir() {
		System.setProperty("user.dir", savedUserDir);
	}

	@Test
	void togglesBetweenMainAndRibbonAndIgnoresPrint() throws Exception {
		UIModeSwitchHandler handler = new UIModeSwitchHandler();
		ExecutionEvent event = new ExecutionEvent();

		// The bundled default (MAIN) is copied on first use.
		assertEquals(UIModeConfig.MAIN_MODE, UIModeConfig.loadMode());
		File file = home.resolve("system/global/ribbon.xml").toFile();
		assertTrue(file.isFile());

		handler.execute(event);
		assertEquals(UIModeConfig.RIBBON_MODE, UIModeConfig.loadMode());
		// The file text itself is checked as well as loadMode, so the toggle is known to reach
		// disk.
		assertTrue(Files.readString(file.toPath()).contains("value=\"3\""));

		handler.execute(event);
		assertEquals(UIModeConfig.MAIN_MODE, UIModeConfig.loadMode());

		// PRINT is stored directly, since only saveMode sets it here, and the following execute
		// must leave it in place.
		UIModeConfig.saveMode(UIModeConfig.PRINT_MODE);
		handler.execute(event);
		assertEquals(UIModeConfig.PRINT_MODE, UIModeConfig.loadMode());
	}
}
