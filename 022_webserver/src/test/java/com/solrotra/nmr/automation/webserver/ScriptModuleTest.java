/*
 * Parses the module's plugin.xml, found by a path relative to the working directory, and checks
 * that its first category and first module link together. The module's class must be
 * WebServerCommand, and the script-visible webserver method must carry WrapToScript. The test
 * therefore has to run with the module root as its working directory.
 */
package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.webserver.method.WebServerCommand;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ease.modules.WrapToScript;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The Activator's loadModule('/WebServer/WebServerCommand') finds the module plugin.xml declares. */
class ScriptModuleTest {

	@Test
	void webServerModuleIsDeclaredUnderItsLoadPath() throws Exception {
		var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/resources/plugin.xml"));
		Element category = (Element) doc.getElementsByTagName("category").item(0);
		Element module = (Element) doc.getElementsByTagName("module").item(0);
		assertEquals("WebServer", category.getAttribute("name"));
		assertEquals("WebServerCommand", module.getAttribute("name"));
		// The module points at its category by the category's id, not by its name.
		assertEquals(category.getAttribute("id"), module.getAttribute("category"));
		assertEquals(WebServerCommand.class.getName(), module.getAttribute("class"));
		// getMethod throws NoSuchMethodException when webserver is not public, which also fails
		// the test.
		assertNotNull(WebServerCommand.class.getMethod("webserver").getAnnotation(WrapToScript.class));
	}
}
