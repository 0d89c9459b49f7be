/*
 * Gives global.xml a useMoc value that is not an integer. It checks that reading still succeeds
 * and rewrites the file with useMoc as 1, keeping the other params and their order.
 */
package com.solrotra.nmr.consolecomm.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalConfigIOTest {

	@Test
	void invalidUseMocIsResetInFileKeepingOtherParams(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// The reader works under user.dir, so this shared JVM property is pointed at the temp
		// folder and restored in finally.
		System.setProperty("user.dir", dir.toString());
		try {
			File global = dir.resolve("system/global/global.xml").toFile();
			global.getParentFile().mkdirs();
			// useMoc is typed integer but holds "yes", while isUI and processOnly are valid and
			// must stay as written.
			Files.write(global.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<parameters>\n\t<global>\n"
					+ "\t\t<param name=\"isUI\" type=\"integer\" value=\"1\" />\n"
					+ "\t\t<param name=\"useMoc\" type=\"integer\" value=\"yes\" />\n"
					+ "\t\t<param name=\"processOnly\" type=\"bool\" value=\"false\" />\n"
					+ "\t</global>\n</parameters>\n").getBytes(StandardCharsets.UTF_8));

			assertTrue(new GlobalConfigIO().readXmlFile());

			Element params = new SAXBuilder().build(global).getRootElement().getChild("global");
			Map<String, String> values = new LinkedHashMap<>();
			for (Object param : params.getChildren("param")) {
				values.put(((Element) param).getAttributeValue("name"), ((Element) param).getAttributeValue("value"));
			}
			// The LinkedHashMap keeps document order, so this one string checks names, values and
			// order together.
			assertEquals("{isUI=1, useMoc=1, processOnly=false}", values.toString());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
