package com.solrotra.nmr.app;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Start order of the product's config.ini (written by product/pom.xml): the console's HTTP server
 * (126) starts only when Application raises the start level after creating its display, and the
 * bundles that add their listeners to it start after it.
 */
class StartOrderTest {

	@Test
	void consoleServerStartsAfterTheDisplayAndBeforeItsListeners() throws Exception {
		String pom = Files.readString(Path.of("../product/pom.xml"));
		Map<String, Integer> level = new HashMap<>();
		Matcher m = Pattern.compile("from=\"\\^\\(\\(?([\\w|]+)\\)?-\\.\\*\\)\\$\" to=\"reference:file:\\\\1@(\\d+):start\"")
				.matcher(pom);
		while (m.find()) {
			for (String bundle : m.group(1).split("\\|")) {
				level.put(bundle, Integer.valueOf(m.group(2)));
			}
		}
		Matcher initial = Pattern.compile("osgi\\.startLevel=(\\d+)").matcher(pom);
		int beforeApplication = initial.find() ? Integer.parseInt(initial.group(1)) : 6; // Equinox's default

		int console = level.get("126_uiexpctrl");
		assertTrue(console > beforeApplication && console <= Application.CONSOLE_START_LEVEL, "126 at " + console);
		for (String listener : new String[] { "038_syslog", "061_autoshim", "068_temperature", "082_acqudiagram" }) {
			int l = level.get(listener);
			assertTrue(l > console && l <= Application.CONSOLE_START_LEVEL, listener + " at " + l);
		}
	}
}
