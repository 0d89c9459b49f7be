/*
 * Drives the theme bridge with test doubles. A no-op EventAdmin proxy goes into a TestOsgi bundle
 * context, and activate() records its handler registration there. The test then calls that handler
 * directly with theme events. Work the handler posts to the SWT display is pumped by runPending
 * before the current ribbon theme id is checked. tearDown disposes the theme manager and clears
 * TestOsgi.bundle, so neither leaks into other tests.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.app.ribbon.TestOsgi;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

/**
 * activate() registers an EventHandler for the e4 theme topic; a theme event recolours the
 * ribbon with the mapped ribbon theme on the UI thread.
 */
class EclipseThemeBridgeTest {

	private static final String TOPIC = "org/eclipse/e4/ui/css/swt/theme/ThemeManager/themeChanged";

	@AfterEach
	void tearDown() {
		SWTRibbonThemeManager.dispose();
		TestOsgi.bundle = null;
	}

	/**
	 * The proxy answers getId with the given id and null for every other method.
	 */
	private static ITheme theme(String id) {
		return (ITheme) Proxy.newProxyInstance(ITheme.class.getClassLoader(), new Class<?>[] { ITheme.class },
				(p, m, a) -> m.getName().equals("getId") ? id : null);
	}

	/**
	 * Pumps SWT events for about 500 ms. When the queue is empty, a 20 ms timer wakes sleep() so
	 * the loop rechecks the clock instead of blocking.
	 */
	private static void runPending(Display display) {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	@Test
	void themeChangedEventAppliesMappedRibbonTheme() {
		// Without an X display the test is reported as skipped, not failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		EventAdmin eventAdmin = (EventAdmin) Proxy.newProxyInstance(EventAdmin.class.getClassLoader(),
				new Class<?>[] { EventAdmin.class }, (p, m, a) -> null);
		TestOsgi.bundle = TestOsgi.bundle(TestOsgi.context(Map.of(EventAdmin.class.getName(), eventAdmin)));

		EclipseThemeBridge.activate();
		// The newest registration is the one activate() just made.
		TestOsgi.Registration reg = TestOsgi.registrations.get(TestOsgi.registrations.size() - 1);
		assertEquals(EventHandler.class.getName(), reg.name);
		assertEquals(TOPIC, reg.props.get("event.topics"));
		EventHandler handler = (EventHandler) reg.service;

		// The e4 dark theme id is expected to map to the ribbon theme "dark".
		handler.handleEvent(new Event(TOPIC, Map.of("theme", theme("org.eclipse.e4.ui.css.theme.e4_dark"))));
		runPending(display);
		assertEquals("dark", SWTRibbonThemeManager.getCurrentThemeId());

		// An event whose "theme" is not an ITheme changes nothing.
		handler.handleEvent(new Event(TOPIC, Map.of("theme", "org.eclipse.e4.ui.css.theme.e4_classic")));
		runPending(display);
		assertEquals("dark", SWTRibbonThemeManager.getCurrentThemeId());

		// deactivate must unregister the same handler service.
		EclipseThemeBridge.deactivate();
		assertTrue(reg.unregistered);
	}
}
