/*
 * Reads an ini file with a byte order mark, padded keys, comments and a value holding "=". It
 * edits one key, writes the file back and checks order, comments and the flat map, plus the cases
 * of a missing file and a bad target.
 */
package com.solrotra.nmr.consolecomm.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniConfigIOTest {

	@Test
	void httpIniEditedAndWrittenBackKeepsOrderAndComments(@TempDir Path dir) throws IOException {
		Path http = dir.resolve("http.ini");
		Files.write(http, ("\uFEFF[server]\r\nport = 8080\r\ntimeout=3000\r\n\r\n"
				+ "; console address\r\n[client]\r\n; peer ip\r\nip=127.0.0.1\r\nport=8081\r\nurl=http://h/a=b\r\n")
				.getBytes(StandardCharsets.UTF_8));

		IniConfigIO io = new IniConfigIO();
		LinkedHashMap<String, NMRProperties> sections = io.read(http.toString());
		assertEquals(Arrays.asList("server", "client"), Arrays.asList(sections.keySet().toArray()));
		assertEquals("8080", io.getValue("server", "port"));
		assertEquals("http://h/a=b", io.getValue("client", "url"));
		// getValue answers from the last read on this instance. timeout exists only in server and
		// there is no proxy section, so both give null.
		assertNull(io.getValue("client", "timeout"));
		assertNull(io.getValue("proxy", "ip"));

		// An empty comment keeps whatever port had, and ip's "peer ip" comment must survive the
		// write unchanged.
		sections.get("client").setProperty("port", "9090", "");
		assertEquals(true, io.write(http.toString(), sections));

		IniConfigIO again = new IniConfigIO();
		NMRProperties client = again.read(http.toString()).get("client");
		assertEquals("9090", client.get("port"));
		assertEquals("peer ip", client.getComment("ip"));
		assertEquals(Arrays.asList("ip", "port", "url"), Arrays.asList(client.keySet().toArray()));

		// The flat form keeps the last section's value of a repeated key.
		Map<String, String> flat = again.readIniConfig(http.toString());
		// server gives port 8080 first and client then gives 9090, while timeout exists only in
		// server.
		assertEquals("9090", flat.get("port"));
		assertEquals("3000", flat.get("timeout"));
	}

	@Test
	void missingFileThrowsOnReadAndGivesNullFlatMap(@TempDir Path dir) {
		IniConfigIO io = new IniConfigIO();
		String missing = dir.resolve("none.ini").toString();
		assertThrows(IOException.class, () -> io.read(missing));
		assertNull(io.readIniConfig(missing));
		// write creates the missing new/dir folders and succeeds even with no sections, but gives
		// false when the path is an existing directory.
		assertTrue(io.write(dir.resolve("new/dir/a.ini").toString(), new LinkedHashMap<>()));
		assertFalse(io.write(dir.toString(), new LinkedHashMap<>()));
	}
}
