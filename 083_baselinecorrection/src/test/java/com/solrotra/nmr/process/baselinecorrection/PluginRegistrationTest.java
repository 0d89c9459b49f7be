/*
 * Checks plugin.xml against the code it names, by parsing the copy on the classpath. Each class
 * attribute of the handler, algorithm, guide and popupaction elements must load and be assignable
 * to the type that reads it, and there must be exactly four algorithm elements. The popup action's
 * id must appear as a string literal in ZoomAction's source and as a command id in the resource
 * plugin.xml, and every loadModule call in Activator's source must name a declared module. The
 * source files are read by paths relative to the working directory, so these tests need the module
 * root as that directory.
 */
package com.solrotra.nmr.process.baselinecorrection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.IHandler;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

/** The jobs as plugin.xml joins them: every contributed class is of the type its reader expects. */
class PluginRegistrationTest {

	/**
	 * Parses /plugin.xml from the classpath root; try-with-resources closes the stream even when
	 * parsing fails.
	 */
	private static Document plugin() throws Exception {
		try (InputStream in = PluginRegistrationTest.class.getResourceAsStream("/plugin.xml")) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	/**
	 * Fails on an element that is absent altogether, then checks each listed class; the element or
	 * class name goes in as the failure message.
	 */
	private static void assertClasses(Document doc, String element, Class<?> type) throws Exception {
		NodeList list = doc.getElementsByTagName(element);
		assertTrue(list.getLength() > 0, element);
		for (int i = 0; i < list.getLength(); i++) {
			String cls = ((Element) list.item(i)).getAttribute("class");
			// Loading with initialize = false runs no static initializers, so only the type is
			// checked.
			assertTrue(type.isAssignableFrom(Class.forName(cls, false, PluginRegistrationTest.class.getClassLoader())), cls);
		}
	}

	@Test
	void handlersStepsGuideAndPopupActionHaveTheReadersTypes() throws Exception {
		Document doc = plugin();
		assertClasses(doc, "handler", IHandler.class);
		assertClasses(doc, "algorithm", AbstractNmrProcess.class);
		assertClasses(doc, "guide", INMRGuideProcess.class);
		assertClasses(doc, "popupaction", DPAbstractAction.class);
		// An added or dropped algorithm contribution changes this count and fails the test.
		assertEquals(4, doc.getElementsByTagName("algorithm").getLength());
	}

	@Test
	void popupActionIdIsTheActionsSetId() throws Exception {
		Element e = (Element) plugin().getElementsByTagName("popupaction").item(0);
		String src = Files.readString(Path.of("src/main/java/com/solrotra/nmr/process/baselinecorrection/action/ZoomAction.java"));
		// A plain text search of the source, so the id only has to appear somewhere in
		// ZoomAction.java as a quoted literal.
		assertTrue(src.contains("\"" + e.getAttribute("id") + "\""));
		// and a declared command, so the popup menu finds ZoomAction's definition id defined
		assertTrue(Files.readString(Path.of("src/main/resources/plugin.xml")).contains("<command id=\"" + e.getAttribute("id") + "\""));
	}

	@Test
	void activatorModulePathsAreRegistered() throws Exception {
		Document doc = plugin();
		Set<String> paths = new HashSet<>();
		NodeList modules = doc.getElementsByTagName("module");
		for (int i = 0; i < modules.getLength(); i++) {
			// Module names are stored with the "/Process/" prefix so they compare directly with
			// the paths passed to loadModule.
			paths.add("/Process/" + ((Element) modules.item(i)).getAttribute("name"));
		}
		String src = Files.readString(Path.of("src/main/java/com/solrotra/nmr/process/baselinecorrection/Activator.java"));
		// Captures the single-quoted argument of each loadModule('...') call in the Activator
		// source.
		Matcher m = Pattern.compile("loadModule\\('([^']+)'\\)").matcher(src);
		int n = 0;
		while (m.find()) {
			assertTrue(paths.contains(m.group(1)), m.group(1));
			n++;
		}
		// Exactly two calls must be found, so a removed call fails as well as an unknown path.
		assertEquals(2, n);
	}
}
