/*
 * Runs the common test program's main with known solvent and lock frequency set on the NmrGlobal
 * singleton, and captures what it prints. The output must parse as an XML document with a
 * parameters root and must carry both values as param elements.
 */
package com.solrotra.nmr.common.test;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.system.NmrGlobal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TestProgramTest {
	@Test
	void printsTheGlobalSettingsAsXml() throws Exception {
		NmrGlobal.getInstance().setSolvent("C6D6");
		NmrGlobal.getInstance().setLockFreq(92.1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Auto-flush with UTF-8, so all printed text is in the buffer when main returns and
		// decodes the same way below.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			com.solrotra.nmr.common.test.Test.main(new String[0]);
		} finally {
			// Restored in finally so a failing main cannot leave System.out redirected for other
			// tests.
			System.setOut(old);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("parameters", doc.getDocumentElement().getNodeName());
		String text = out.toString(StandardCharsets.UTF_8.name());
		assertTrue(text.contains("name=\"solvent\" type=\"string\" value=\"C6D6\""));
		// The real param is expected with a digits attribute of 7 and the value as set, 92.1.
		assertTrue(text.contains("name=\"lockfrqb\" type=\"real\" digits=\"7\" value=\"92.1\""));
	}
}
