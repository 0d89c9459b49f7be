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
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		SWTRibbonThemeManager.applyTheme(SWTRibbonThemeManager.THEME_LIGHT);
		Field initialized = SWTRibbonThemeManager.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, true);

		Shell shell = new Shell(Display.getDefault());
		try {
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
						for (Shell s : shell.getShells()) popupsAtRun.add(commandId + " " + s);
					}
				};
				SWTRibbonItemButton button = new SWTRibbonItemButton(shell, item, true, bridge);
				shell.open();

				button.notifyListeners(SWT.MouseUp, new Event());
				Shell popup = shell.getShells()[0];
				((Composite) popup.getChildren()[0]).getChildren()[0].notifyListeners(SWT.MouseUp, new Event());

				assertTrue(popup.isDisposed(), "cols " + cols);
				assertEquals(List.of(), popupsAtRun, "cols " + cols);
				button.dispose();
			}
		} finally {
			shell.dispose();
		}
	}
}
