/*
 * Tests the sequence diagram preference bundle on three points: plugin.xml must declare its pages
 * and its initializer with fitting classes, the initializer must set the default colors, and the
 * appearance page must keep a user color on OK and return to the default after Restore Defaults.
 * The initializer runs on an in-memory PreferenceStore through a subclass that overrides
 * getPreferenceStore, so no running platform is needed. Both color tests are skipped unless a
 * DISPLAY is set.
 */
package com.solrotra.nmr.sequence.preference.page;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import com.solrotra.nmr.sequence.preference.util.PreferencesUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Sequence diagram preferences: plugin.xml registration, initializer defaults, appearance page store rule. */
class DiagramPreferencesTest {

	/** The initializer as the registry runs it, on a plain store instead of the bundle's. */
	private static IPreferenceStore initializedStore() {
		PreferenceStore store = new PreferenceStore();
		// The anonymous subclass points the initializer at the plain store, so its defaults land
		// there rather than in the bundle's store.
		new DiagramPreferenceInitializer() {
			@Override
			protected IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.initializeDefaultPreferences();
		return store;
	}

	@Test
	void pluginXmlRegistersBothPagesAndTheInitializer() throws Exception {
		Set<String> ids = new HashSet<>();
		int initializers = 0;
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			// The "*" query returns every element in document order, so pages and initializers are
			// found at any depth.
			NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
			for (int i = 0; i < pages.getLength(); i++) {
				Element e = (Element) pages.item(i);
				if (e.getTagName().equals("page")) {
					assertTrue(IWorkbenchPreferencePage.class.isAssignableFrom(Class.forName(e.getAttribute("class"))));
					ids.add(e.getAttribute("id"));
					// A category must name an id that has already been seen, so a parent page has
					// to come before its child pages in plugin.xml.
					if (e.hasAttribute("category")) assertTrue(ids.contains(e.getAttribute("category")));
				} else if (e.getTagName().equals("initializer")) {
					assertTrue(AbstractPreferenceInitializer.class.isAssignableFrom(Class.forName(e.getAttribute("class"))));
					initializers++;
				}
			}
		}
		// A set counts ids, so two pages with the same id would count as one and fail this check.
		assertEquals(2, ids.size());
		assertEquals(1, initializers);
	}

	@Test
	void initializerSetsTheDefaultColors() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb): PreferenceConverter loads the system font");
		IPreferenceStore store = initializedStore();
		// getDefaultColor reads the default value, which is what the initializer sets.
		assertEquals(new RGB(0, 0, 0), PreferenceConverter.getDefaultColor(store, PreferencesUtil.S_TIME));
		assertEquals(new RGB(210, 150, 95), PreferenceConverter.getDefaultColor(store, PreferencesUtil.MS_TIME));
		// getColor reads the current value; nothing else was set, so this is the default as well.
		assertEquals(new RGB(175, 143, 175), PreferenceConverter.getColor(store, PreferencesUtil.POWER));
	}

	@Test
	void appearancePageKeepsUserColorOnOkAndRestoresDefaultOnDefaults() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		IPreferenceStore store = initializedStore();
		// A user value unlike the default (113, 191, 133) checked at the end.
		PreferenceConverter.setValue(store, PreferencesUtil.PHASE, new RGB(1, 2, 3));
		Shell shell = new Shell(Display.getDefault());
		try {
			var page = new DiagramAppearancePreferencePage() {
				// performDefaults is protected, so this subclass exposes it to the test.
				void restoreDefaults() { performDefaults(); } // what the Restore Defaults button calls
			};
			page.setPreferenceStore(store);
			page.createControl(shell);
			// OK without Restore Defaults must write the user color back unchanged.
			assertTrue(page.performOk());
			assertEquals(new RGB(1, 2, 3), PreferenceConverter.getColor(store, PreferencesUtil.PHASE));
			page.restoreDefaults();
			assertTrue(page.performOk());
			// After Restore Defaults and OK the store holds no explicit value for the key, only
			// the default.
			assertTrue(store.isDefault(PreferencesUtil.PHASE));
			assertEquals(new RGB(113, 191, 133), PreferenceConverter.getColor(store, PreferencesUtil.PHASE));
		} finally {
			shell.dispose();
		}
	}
}
