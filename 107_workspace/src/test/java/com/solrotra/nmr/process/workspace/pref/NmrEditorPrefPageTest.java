/*
 * Starts the workspace plug-in on a plain preference store, loads the initializer's defaults and
 * opens the preference page in a shell. The test reads the page's four text fields in layout order
 * and changes the first and the last. After performOk it reads the values back through
 * NmrEditorPrefUtil, which sees the same store.
 */
package com.solrotra.nmr.process.workspace.pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.process.workspace.Activator;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefConstants;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefInitializer;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** The preference page on the plug-in's store, with the initializer's defaults, as the program opens it. */
class NmrEditorPrefPageTest {

	/**
	 * Searches depth first in child order, so the list keeps the page's layout order.
	 */
	private static void texts(Composite parent, List<Text> found) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text) {
				found.add((Text) c);
			} else if (c instanceof Composite) {
				texts((Composite) c, found);
			}
		}
	}

	@Test
	void pageShowsTheDefaultsAndStoresWhatIsEntered() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		// The plug-in's instance-scope store needs the OSGi instance location: a plain store stands in.
		PreferenceStore store = new PreferenceStore();
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context);
		// The defaults written here are the values the page shows and the values isDefault
		// compares against.
		new NmrEditorPrefInitializer().initializeDefaultPreferences();

		Shell shell = new Shell(Display.getDefault());
		try {
			NmrEditorPrefPage page = new NmrEditorPrefPage();
			page.init(null);
			page.createControl(shell);
			List<Text> fields = new ArrayList<>();
			texts(shell, fields);
			// Field 0 holds the maximum opened number and field 3 the maximum multi-display
			// number, as the checks after performOk show.
			assertEquals(List.of("15", "20", "150", "15"), fields.stream().map(Text::getText).toList());

			fields.get(0).setText("8");
			fields.get(3).setText("4");
			assertTrue(page.performOk());

			assertEquals(8, NmrEditorPrefUtil.getMaxOpenedNum());
			assertEquals(4, NmrEditorPrefUtil.getMaxMultiDisplayNum());
			assertEquals(20, NmrEditorPrefUtil.getRecentOpenedNum());
			// The untouched recent-opened value still equals its default. A PreferenceStore
			// removes a value that is set equal to its default, so this holds whether or not the
			// page wrote it.
			assertTrue(store.isDefault(NmrEditorPrefConstants.RECENT_OPENED_NUM));
		} finally {
			shell.dispose();
		}
	}
}
