/*
 * Fills the main window's menu bar through the action builder, using proxies for the action bar
 * configurer and the window configurer, and asks for the menu bar only. It then checks the exact
 * sequence of top-level items: seven menus with their labels, a bare additions group marker, and
 * Help last. Each of those menus must also contain its own additions anchor.
 */
package com.solrotra.nmr.app.print;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.app.MenuConstants;

import java.lang.reflect.Proxy;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.jupiter.api.Test;

/** Main window: the menu bar the window advisor's action builder fills. */
class WorkbenchActionBuilderTest {

	@Test
	void fillsTheMainMenuWithAdditionsAnchors() {
		MenuManager menuBar = new MenuManager();
		// This configurer answers null to every call. It only has to exist so the configurer below
		// can hand it out.
		IWorkbenchWindowConfigurer window = (IWorkbenchWindowConfigurer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IWorkbenchWindowConfigurer.class },
				(p, m, a) -> null);
		// Answers getMenuManager with the menu bar under test, getWindowConfigurer with the proxy
		// above, and null for anything else.
		IActionBarConfigurer configurer = (IActionBarConfigurer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IActionBarConfigurer.class },
				(p, m, a) -> m.getName().equals("getMenuManager") ? menuBar
						: m.getName().equals("getWindowConfigurer") ? window : null);

		// FILL_MENU_BAR limits filling to the menu bar, so only menuBar is populated.
		new WorkbenchActionBuilder(configurer).makeWinAction().fillActionBars(ActionBarAdvisor.FILL_MENU_BAR);

		// Pairs of item id and expected label. A null label marks the one entry that must be a
		// group marker rather than a menu.
		String[][] expected = { { MenuConstants.MENU_ID_FILE, "File" }, { MenuConstants.MENU_ID_ACQU, "Acqu" },
				{ MenuConstants.MENU_ID_PROCESS, "Process" }, { MenuConstants.MENU_ID_ANALYSIS, "Analysis" },
				{ MenuConstants.MENU_ID_VIEW, "View" }, { MenuConstants.MENU_ID_LABEL, "Label" },
				{ MenuConstants.MENU_ID_OPTION, "Option" }, { IWorkbenchActionConstants.MB_ADDITIONS, null },
				{ MenuConstants.MENU_ID_HELP, "Help" } };
		IContributionItem[] items = menuBar.getItems();
		// The lengths must match, so any extra or missing top-level item fails before the order is
		// compared.
		assertEquals(expected.length, items.length);
		for (int i = 0; i < items.length; i++) {
			assertEquals(expected[i][0], items[i].getId());
			if (expected[i][1] == null) {
				assertTrue(items[i].isGroupMarker());
				continue;
			}
			// Every entry that is not the marker must be a MenuManager, or this cast throws.
			MenuManager menu = (MenuManager) items[i];
			assertEquals(expected[i][1], menu.getMenuText());
			// Each menu has its own additions anchor, so contributions can be placed inside it.
			assertNotNull(menu.find(IWorkbenchActionConstants.MB_ADDITIONS), menu.getId());
		}
	}
}
