/*
 * Checks the param XML built for the console by parsing it back. It also checks that a
 * chemical-shift edit that cannot be read leaves the shift file untouched.
 */
package com.solrotra.nmr.consolecomm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLUtilTest {

	@Test
	void instrumentParamsBecomeParamElements() throws Exception {
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		attrs.put("unit", "us");
		Map<String, Parameter> params = new LinkedHashMap<>();
		// Each parameter is built from a type name, a name, value text and attributes, and the
		// LinkedHashMap sets the order the elements must appear in.
		params.put("minDeadTime", ParameterFactory.creatParameter("long", "minDeadTime", "12", attrs, null, null));
		params.put("specreverse", ParameterFactory.creatParameter("bool", "specreverse", "true", null, null, null));

		String xml = XMLUtil.getXmlDoc(params);
		// Parsing with SAXBuilder shows the text is well-formed XML, which a string comparison
		// would not.
		Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		assertEquals("parameters", root.getName());
		List<?> children = root.getChildren("param");
		assertEquals(2, children.size());
		Element first = (Element) children.get(0);
		assertEquals("minDeadTime", first.getAttributeValue("name"));
		assertEquals("12", first.getAttributeValue("value"));
		assertEquals("long", first.getAttributeValue("type"));
		// Extra attributes such as unit become attributes of the param element, next to name,
		// value and type.
		assertEquals("us", first.getAttributeValue("unit"));
		assertEquals("bool", ((Element) children.get(1)).getAttributeValue("type"));

		// An empty map gives the empty string, not an empty parameters element.
		assertEquals("", XMLUtil.getXmlDoc(new LinkedHashMap<>()));
	}

	@Test
	void aSolventEditThatCannotBeReadKeepsTheNuclei(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// The shift file is placed under user.dir, so this shared JVM property is pointed at the
		// temp folder and restored in finally.
		System.setProperty("user.dir", dir.toString());
		try {
			Path file = dir.resolve("system/global/chemicalshift.xml");
			Files.createDirectories(file.getParent());
			String shifts = "<Shift><solvent name=\"D2O\"><nucleus name=\"H1\"><chemicalshift unit=\"ppm\">4.79</chemicalshift>"
					+ "<referenceshift unit=\"ppm\">0.0</referenceshift></nucleus></solvent></Shift>";
			Files.write(file, shifts.getBytes(StandardCharsets.UTF_8));
			// The new nucleus text is an opening tag with no close, and the edit must return
			// false.
			assertFalse(ChemicalShiftUtil.getInstance().editChemicalShiftFile(6, "D2O", "<nucleus name=\"H1\">"));
			// The file must keep its exact bytes, so a failed edit writes nothing.
			assertEquals(shifts, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
