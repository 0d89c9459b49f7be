/*
 * Reads the bundle's plugin.xml from the classpath and requires exactly two expression
 * definitions. For each one it follows with, then not, then test to the tested property. It then
 * finds the propertyTester declaration whose namespace and property name match, and creates that
 * tester class by reflection. Each tester is run against a window proxy that only answers
 * getShell, while the shell's title is switched between the print title in two casings and a
 * main-window title. Because the test sits inside not, a definition holds exactly when its tester
 * returns false.
 */
package com.solrotra.nmr.app.print;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The status items' visibleWhen definitions: each tests the window's title through one of the two
 * window-title testers, and holds for the main window, not for the print window.
 */
class PrintWindowStatusTest {

	@Test
	void statusDefinitionsHoldForTheMainWindowOnly() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/plugin.xml"));
		NodeList testers = xml.getElementsByTagName("propertyTester");
		NodeList definitions = xml.getElementsByTagName("definition");
		// Both status definitions must be present, no more and no fewer.
		assertEquals(2, definitions.getLength());
		Shell shell = new Shell(Display.getDefault());
		// The window proxy returns the shell for getShell and null for every other call, so a
		// tester may only inspect the window through its shell.
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (p, m, a) -> m.getName().equals("getShell") ? shell : null);
		try {
			for (int i = 0; i < definitions.getLength(); i++) {
				Element definition = (Element) definitions.item(i);
				Element with = (Element) definition.getElementsByTagName("with").item(0);
				assertEquals("activeWorkbenchWindow", with.getAttribute("variable"));
				Element not = (Element) with.getElementsByTagName("not").item(0);
				Element test = (Element) not.getElementsByTagName("test").item(0);
				String property = test.getAttribute("property");
				// The namespace is everything before the last dot: for "a.b.isX" it is "a.b" and
				// the property name is "isX".
				String namespace = property.substring(0, property.lastIndexOf('.'));
				PropertyTester tester = null;
				for (int t = 0; t < testers.getLength(); t++) {
					Element e = (Element) testers.item(t);
					// The properties attribute must equal the single name exactly, so a
					// declaration listing several properties would not match. If several
					// declarations match, the last one wins.
					if (e.getAttribute("namespace").equals(namespace)
							&& e.getAttribute("properties").equals(property.substring(namespace.length() + 1)))
						tester = (PropertyTester) Class.forName(e.getAttribute("class")).getDeclaredConstructor()
								.newInstance();
				}
				assertNotNull(tester, property);
				String name = property.substring(namespace.length() + 1);
				String value = test.getAttribute("value");
				// the print window, titled as PrintHandler titles it (case ignored): no status items
				shell.setText("SpinStudioJ Printing");
				// The double negation means the tester must return true here, which makes the
				// not-wrapped definition false and hides the items.
				assertFalse(!tester.test(window, name, null, value), property);
				shell.setText("spinstudioj printing");
				assertFalse(!tester.test(window, name, null, value), property);
				// the main window keeps them
				shell.setText("NMR");
				// Here the tester must return false, so the definition holds for the main window.
				assertTrue(!tester.test(window, name, null, value), property);
			}
		} finally {
			// The shell is disposed even if an assertion fails.
			shell.dispose();
		}
	}
}
