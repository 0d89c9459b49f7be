/*
 * Zips a small experiment folder, then reads the archive back to check entry names and contents.
 */
package com.solrotra.nmr.consolecomm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

	@Test
	void folderIsZippedUnderItsOwnName(@TempDir Path dir) throws Exception {
		Path data = dir.resolve("exp1");
		Files.createDirectories(data.resolve("pdata/1"));
		Files.createDirectories(data.resolve("empty"));
		Files.write(data.resolve("fid"), "abc".getBytes(StandardCharsets.UTF_8));
		Files.write(data.resolve("pdata/1/1r"), "xyz".getBytes(StandardCharsets.UTF_8));

		Path zip = dir.resolve("exp1.zip");
		ZipUtils.zipCompress(zip.toString(), data.toFile());

		// A TreeMap sorts the entry names, so the check does not depend on the order listFiles
		// returns.
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile zf = new ZipFile(zip.toFile())) {
			for (ZipEntry e : java.util.Collections.list(zf.entries())) {
				entries.put(e.getName(), new String(zf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Every name starts with exp1/, and the empty folder appears as exp1/empty/ with no data.
		// pdata and pdata/1 get no entries of their own because they hold a file.
		assertEquals("{exp1/empty/=, exp1/fid=abc, exp1/pdata/1/1r=xyz}", entries.toString());
	}
}
