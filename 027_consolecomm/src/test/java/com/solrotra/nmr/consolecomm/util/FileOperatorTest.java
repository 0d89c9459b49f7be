/*
 * Checks that copyFile writes every byte of a stream into a file whose folder does not exist yet.
 */
package com.solrotra.nmr.consolecomm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileOperatorTest {

	@Test
	void streamCopyWritesTheWholeStream(@TempDir Path dir) throws Exception {
		// A read from a SequenceInputStream returns bytes from one inner stream at a time. A copy
		// that stopped after one read would therefore keep only "[main]\n".
		SequenceInputStream in = new SequenceInputStream(
				new ByteArrayInputStream("[main]\n".getBytes(StandardCharsets.UTF_8)),
				new ByteArrayInputStream("currSlotNo=-1\n".getBytes(StandardCharsets.UTF_8)));
		File out = dir.resolve("config/spectrometerstatus.ini").toFile();

		assertEquals(out, FileOperator.copyFile(in, out, true));
		assertEquals("[main]\ncurrSlotNo=-1\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
