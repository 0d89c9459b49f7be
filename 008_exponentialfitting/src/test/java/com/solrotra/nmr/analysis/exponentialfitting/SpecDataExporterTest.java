/*
 * Runs SpecDataExporter.main with user.home pointed at a temporary folder. It checks that the CSV
 * has 15 fields on its first line and 65535 more lines, 65536 rows in all.
 */
package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.SpecDataExporter;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The exporter's main writes a 65536 x 15 matrix as CSV into Desktop/specData of the home folder. */
class SpecDataExporterTest {

	@TempDir
	Path home;

	@Test
	void mainWritesTheMatrixAsCsv() throws Exception {
		String old = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			// The test creates the target folder itself before main writes into it.
			Path dir = Files.createDirectories(home.resolve("Desktop/specData"));
			SpecDataExporter.main(new String[0]);
			try (BufferedReader in = Files.newBufferedReader(dir.resolve("spec_data.csv"))) {
				assertEquals(15, in.readLine().split(",").length);
				assertEquals(65535, in.lines().count());
			}
		} finally {
			// Restoring user.home in finally keeps the real home for later tests, even when an
			// assertion fails.
			System.setProperty("user.home", old);
		}
	}
}
