/*
 * Tests that the Auto Explorer's preference page reads its two check boxes from the bundle's
 * preference store and writes a changed box back. The store is put into a known state first, with
 * the root option at its default and the decorator option off. The page is then built in a plain
 * shell and its boxes are worked directly. Both options are reset to their defaults at the end,
 * because the store is shared with other tests.
 */
package com.solrotra.nmr.autonavigator.ui.preference;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.autonavigator.Activator;
import com.solrotra.nmr.autonavigator.Fixture;
import com.solrotra.nmr.autonavigator.ui.preference.util.INavigatorPreferenceConstants;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageInitializer;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageUtil;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The Auto Explorer's preference page edits the two label options in the bundle's own store. */
class NavigatorPreferencePageTest {

	@Test
	void pageShowsTheStoredOptionsAndStoresTheChangedOne() throws Exception {
		// Skips the test where no display is available.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		Fixture.start();
		// Registers the defaults, so setToDefault below has a value to fall back on.
		new NavigatorPreferencePageInitializer().initializeDefaultPreferences();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setToDefault(INavigatorPreferenceConstants.ROOT_STYLE_AUTO);
		store.setValue(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO, false);
		Shell shell = new Shell(Display.getDefault());
		try {
			NavigatorPreferencePage page = new NavigatorPreferencePage();
			page.init(null);
			page.createControl(shell);
			// Only check boxes are kept, in creation order: the first is the decorator option and
			// the second the root option.
			List<Button> boxes = Fixture.all(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
			assertEquals("Show the pulse sequence name on the data nodes of the Auto Explorer", boxes.get(0).getText());
			assertFalse(boxes.get(0).getSelection());
			assertTrue(boxes.get(1).getSelection(), "on by default");
			boxes.get(1).setSelection(false);
			// setSelection fires no listener, so the Selection event is sent by hand for the page
			// to see the change.
			boxes.get(1).notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk(), "no decorator has drawn yet: nothing to redraw");
			// The decorator option stays as stored, while the root option has been turned off
			// through the second box.
			assertFalse(NavigatorPreferencePageUtil.getValueOfDecoratorsStyle());
			assertFalse(NavigatorPreferencePageUtil.getValueOfRootDecoratorsStyle());
		} finally {
			store.setToDefault(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO);
			store.setToDefault(INavigatorPreferenceConstants.ROOT_STYLE_AUTO);
			shell.dispose();
		}
	}
}
