/*
 * Checks the acquisition page's wiring and one of its data paths. The first test builds a private
 * Eclipse extension registry from two plugin.xml files, the extension point's and this part's. It
 * expects exactly one editorpage contribution with NMREditor's acquisition page id, a numeric
 * priority and a class that is an IEditorPart. The second test searches this part's plugin.xml
 * text for each display-mode command id. The third feeds a multi-trace package to SysAcquData and
 * runs the SWT loop until its listener receives the FID.
 */
package com.solrotra.nmr.process.acqudiagram;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.process.acqudiagram.action.FidAbsoluteAction;
import com.solrotra.nmr.process.acqudiagram.action.FidImageAction;
import com.solrotra.nmr.process.acqudiagram.action.FidRealAction;
import com.solrotra.nmr.process.acqudiagram.action.SecAbsoluteAction;
import com.solrotra.nmr.process.acqudiagram.action.SecImageAction;
import com.solrotra.nmr.process.acqudiagram.action.SecPowerAction;
import com.solrotra.nmr.process.acqudiagram.action.SecRealAction;
import com.solrotra.nmr.consolecomm.params.MultiFidInfoParam;
import com.solrotra.nmr.process.acqudiagram.data.SysAcquData;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;

class AcquPageTest {

	/** The page is found through 087's editorpage point under the id NMREditor asks for. */
	@Test
	void acquPageIsRegisteredUnderNmrEditorsId() throws Exception {
		// The same token creates the registry and authorizes each addContribution call to it.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The extension point's plugin.xml sits beside the IDPEditorPart class: inside its jar
		// when packaged, or in its classes folder otherwise.
		URL at = IDPEditorPart.class.getProtectionDomain().getCodeSource().getLocation();
		URL ext = at.getPath().endsWith(".jar") ? new URL("jar:" + at + "!/plugin.xml") : new URL(at, "plugin.xml");
		add(registry, token, ext, "com.solrotra.nmr.process.custom.extensions");
		add(registry, token, AcquPageTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID);

		IConfigurationElement[] pages = registry
				.getConfigurationElementsFor("com.solrotra.nmr.process.custom.extensions.editorpage");
		assertEquals(1, pages.length);
		assertEquals(NMREditor.ACQUPAGE_ID, pages[0].getAttribute("id"));
		// This only checks that priority parses as an integer, and a NumberFormatException fails
		// the test.
		Integer.parseInt(pages[0].getAttribute("priority"));
		// Loading the class shows that the declared name resolves on this part's class path.
		Class<?> page = Class.forName(pages[0].getAttribute("class"));
		assertTrue(IEditorPart.class.isAssignableFrom(page));
	}

	/** The display-mode actions of the page's menu name commands this part declares (JFace shows no menu for an undefined one). */
	@Test
	void displayModeActionsNameDeclaredCommands() throws Exception {
		String xml;
		// A plain text search of the manifest, so no registry is needed.
		try (InputStream in = AcquPageTest.class.getResourceAsStream("/plugin.xml")) {
			xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
		for (String id : new String[] { FidRealAction.FidReal, FidImageAction.FidImage, FidAbsoluteAction.FidAbsolute,
				SecRealAction.SecReal, SecImageAction.SecImage, SecPowerAction.SecPower, SecAbsoluteAction.SecAbsolute })
			assertTrue(xml.contains("<command id=\"" + id + "\""), id);
	}

	/** Code 144 (several traces in one package) forwards only the trace at endTraceIndex. */
	@Test
	void multiTracePackageForwardsTheLastTrace() {
		// The event arrives through the SWT event loop, which needs a display.
		assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = Display.getDefault();
		AtomicReference<FidInfoParam> got = new AtomicReference<>();
		// The listener keeps the last FidInfoParam fired, whatever property name it carries.
		PropertyChangeListener l = e -> got.set((FidInfoParam) e.getNewValue());
		SysAcquData data = SysAcquData.getInstance();
		data.addPropertyChangeListener(l);
		try {
			// Worked example: 3 traces of 2 points in 6 floats put trace 0 at indices 0–1, trace 1
			// at 2–3 and trace 2 at 4–5.
			MultiFidInfoParam p = new MultiFidInfoParam();
			p.startTraceIndex = 0;
			p.endTraceIndex = 2;
			p.pointNum = 6;
			p.traceNum = 3;
			p.realData = new float[] { 1, 2, 3, 4, 5, 6 };
			p.imagData = new float[] { -1, -2, -3, -4, -5, -6 };
			data.handleHttpData(144, "a.nmr|1", p);
			long end = System.currentTimeMillis() + 5000;
			// Runs the UI loop until the event arrives or 5 seconds pass, because nothing posted
			// to the display runs without dispatching.
			while (got.get() == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			FidInfoParam f = got.get();
			// pointNum is given per trace, so 6 points over 3 traces gives 2, and traceNo equals
			// endTraceIndex.
			assertEquals(2, f.pointNum);
			assertEquals(2, f.traceNo);
			assertEquals("a.nmr|1", f.fidPath);
			assertArrayEquals(new float[] { 5, 6 }, f.realData);
			assertArrayEquals(new float[] { -5, -6 }, f.imagData);
		} finally {
			// SysAcquData is a singleton, so the listener is removed to keep it from reaching
			// later tests.
			data.removePropertyChangeListener(l);
		}
	}

	/**
	 * Each contribution is added without persisting, under the given contributor name, and with
	 * the file's URL as its name.
	 */
	private static void add(IExtensionRegistry registry, Object token, URL file, String contributor) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}
}
