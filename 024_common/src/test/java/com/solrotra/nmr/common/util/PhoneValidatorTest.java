/*
 * Captures the printed output of PhoneValidator.main, expects five lines, and compares the
 * true/false pairs found on four of them; the second line is not checked. Direct calls then check
 * formatting characters, a wrong leading digit, blank input and embedded letters.
 */
package com.solrotra.nmr.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PhoneValidatorTest {
	@Test
	void mainPrintsLooseAndStrictResultsForEachNumber() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			PhoneValidator.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// \R matches any line break, so the count of five does not depend on the platform's line
		// separator.
		String[] lines = out.toString(StandardCharsets.UTF_8.name()).split("\\R");
		assertEquals(5, lines.length);
		assertEquals("[true, false]", results(lines[0]));
		assertEquals("[false, false]", results(lines[2]));
		assertEquals("[true, true]", results(lines[3]));
		assertEquals("[true, false]", results(lines[4]));
		// Formatting characters are dropped before matching; letters are not digits.
		assertTrue(PhoneValidator.validatePhoneNumber("139 1234 5678", true));
		// Eleven digits with a leading 2 fail the strict check, and a blank string fails even the
		// loose one.
		assertFalse(PhoneValidator.validatePhoneNumber("23912345678", true));
		assertFalse(PhoneValidator.validatePhoneNumber("  ", false));
	}

	@Test
	void lettersMakeANumberInvalid() {
		assertFalse(PhoneValidator.validatePhoneNumber("139abc12345678", true));
	}

	/**
	 * Collects every "true" or "false" word of a line in order, for example "[true, false]", so
	 * the test ignores the rest of the printed text.
	 */
	private static String results(String line) {
		List<String> found = new ArrayList<>();
		Matcher m = Pattern.compile("true|false").matcher(line);
		while (m.find()) {
			found.add(m.group());
		}
		return found.toString();
	}
}
