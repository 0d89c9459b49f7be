/*
 * Opens the appearance page against a proxy theme engine that records each setTheme call, an e4
 * context whose cssTheme is light while the engine reports dark as active, and a workbench proxy
 * that only answers the MApplication lookup. Restore Defaults and then Cancel are pressed in that
 * order. The recorded calls must show light applied with the flag true, and then dark put back
 * with the flag false.
 */
package com.solrotra.nmr.app.preference;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.junit.jupiter.api.Test;

/** Appearance page: Restore Defaults applies and saves the product's theme, Cancel restores the theme shown at open without saving. */
class AppearancePreferencePageTest {

	/**
	 * Proxy theme whose id, label and string form are all the given id. Equality is identity, so
	 * no two themes are ever equal, and every other method returns null.
	 */
	private static ITheme theme(String id) {
		return (ITheme) Proxy.newProxyInstance(ITheme.class.getClassLoader(), new Class<?>[] { ITheme.class },
				(p, m, a) -> switch (m.getName()) {
				case "getId", "getLabel", "toString" -> id;
				case "equals" -> p == a[0];
				case "hashCode" -> System.identityHashCode(p);
				default -> null;
				});
	}

	@Test
	void defaultsApplyTheProductThemeAndCancelRestores() {
		// The test is skipped rather than failed when no display is present, because creating a
		// Shell needs one.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ITheme light = theme("light"), dark = theme("dark");
		List<String> calls = new ArrayList<>();
		IThemeEngine engine = (IThemeEngine) Proxy.newProxyInstance(IThemeEngine.class.getClassLoader(),
				new Class<?>[] { IThemeEngine.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getThemes": return Arrays.asList(light, dark);
					// The active theme (dark) differs from the context's cssTheme (light), so
					// Defaults has a change to make and Cancel has something to put back.
					case "getActiveTheme": return dark;
					// The second argument of setTheme is the boolean flag, so each call is
					// recorded as "id,flag", for example "light,true".
					case "setTheme": calls.add(a[0] + "," + a[1]); return null;
					default: return null;
					}
				});
		IEclipseContext context = EclipseContextFactory.create();
		context.set("cssTheme", "light");
		context.set(IThemeEngine.class, engine);
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(context);
		// The proxy returns the application whenever the first argument is the MApplication class,
		// which covers a service lookup for it. Every other call returns null.
		IWorkbench workbench = (IWorkbench) Proxy.newProxyInstance(IWorkbench.class.getClassLoader(),
				new Class<?>[] { IWorkbench.class }, (p, m, a) -> a != null && MApplication.class.equals(a[0]) ? application : null);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			AppearancePreferencePage page = new AppearancePreferencePage();
			page.init(workbench);
			page.createControl(shell);

			page.performDefaults();
			assertTrue(page.performCancel());
			// The list must match in order: one apply call from Defaults, then one restore call
			// from Cancel, and nothing else.
			assertEquals(Arrays.asList("light,true", "dark,false"), calls);
		} finally {
			// The shell is disposed even if an assertion fails, so a failing test does not leave
			// it open on the display.
			shell.dispose();
		}
	}
}
