/*
 * Drives SWTRibbonItemButton with synthetic SWT mouse events on a real shell. A stub
 * RibbonCommandBridge records what execute receives. lightTheme skips the test without an X
 * display, applies the light ribbon theme and sets the theme manager's private initialized flag by
 * reflection. One test opens a drop-down with one and then two sub-columns and releases the mouse
 * on its first row. The other checks which press and release pairs run a plain button's command.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.ItemConfig;
import com.solrotra.nmr.app.ribbon.model.SubItemConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A row of a drop-down (list or grid) runs its command only once the drop-down is gone, so a dialog
 * the command opens is neither parented to the drop-down nor closed with it.
 */
class SWTRibbonItemButtonTest {

	@Test
	void dropDownIsGoneBeforeRowCommandRuns() throws Exception {
		lightTheme();

		Shell shell = new Shell(Display.getDefault());
		try {
			// Each pass builds a fresh item and button and disposes the button at its end, so the
			// second pass starts with no leftover drop-down.
			for (int cols : new int[] { 1, 2 }) {
				ItemConfig item = new ItemConfig();
				item.setDropDown(true);
				item.setSubColumns(cols);
				SubItemConfig sub = new SubItemConfig();
				sub.setLabel("Users...");
				sub.setCommandId("users");
				item.addSubItem(sub);
				List<String> popupsAtRun = new ArrayList<>();
				RibbonCommandBridge bridge = new RibbonCommandBridge() {
					@Override
					public void execute(String commandId) {
						// Records each child shell of the test shell still open when execute is
						// called. A non-empty list means the drop-down outlived the row click.
						for (Shell s : shell.getShells()) popupsAtRun.add(commandId + " " + s);
					}
				};
				SWTRibbonItemButton button = new SWTRibbonItemButton(shell, item, true, bridge);
				shell.open();

				click(button);
				// After the click, the drop-down is taken to be the shell's first child shell.
				Shell popup = shell.getShells()[0];
				((Composite) popup.getChildren()[0]).getChildren()[0].notifyListeners(SWT.MouseUp, leftButtonAt(1, 1));

				// By the time MouseUp on the row returns, the popup must be disposed and execute
				// must have seen no child shell.
				assertTrue(popup.isDisposed(), "cols " + cols);
				assertEquals(List.of(), popupsAtRun, "cols " + cols);
				button.dispose();
			}
		} finally {
			shell.dispose();
		}
	}

	private static void lightTheme() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		SWTRibbonThemeManager.applyTheme(SWTRibbonThemeManager.THEME_LIGHT);
		// The private static field is set through reflection, so its name must stay in step with
		// SWTRibbonThemeManager.
		Field initialized = SWTRibbonThemeManager.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, true);
	}

	/**
	 * Only button, x and y are set, with x and y relative to the widget receiving the event.
	 */
	private static Event leftButtonAt(int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		return e;
	}

	/**
	 * A click is a press and release at the same point inside the button.
	 */
	private static void click(SWTRibbonItemButton button) {
		button.notifyListeners(SWT.MouseDown, leftButtonAt(1, 1));
		button.notifyListeners(SWT.MouseUp, leftButtonAt(1, 1));
	}

	@Test
	void onlyALeftClickReleasedOnTheButtonRunsItsCommand() throws Exception {
		lightTheme();

		Shell shell = new Shell(Display.getDefault());
		try {
			ItemConfig item = new ItemConfig();
			item.setLabel("Open");
			item.setCommandId("open");
			List<String> run = new ArrayList<>();
			RibbonCommandBridge bridge = new RibbonCommandBridge() {
				@Override
				public void execute(String commandId) {
					run.add(commandId);
				}
			};
			SWTRibbonItemButton button = new SWTRibbonItemButton(shell, item, true, bridge);

			// Pressed on the button, released outside it.
			button.notifyListeners(SWT.MouseDown, leftButtonAt(1, 1));
			// (-20, -20) lies outside the button's bounds, so this release must not count as a
			// click.
			button.notifyListeners(SWT.MouseUp, leftButtonAt(-20, -20));
			// Right click.
			Event right = leftButtonAt(1, 1);
			// In SWT, button 3 is the right mouse button.
			right.button = 3;
			button.notifyListeners(SWT.MouseDown, right);
			button.notifyListeners(SWT.MouseUp, right);
			// Neither the outside release nor the right click may run the command.
			assertEquals(List.of(), run);

			click(button);
			assertEquals(List.of("open"), run);
		} finally {
			shell.dispose();
		}
	}
}
