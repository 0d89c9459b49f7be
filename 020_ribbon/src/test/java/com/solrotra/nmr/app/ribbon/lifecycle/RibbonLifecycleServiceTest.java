/*
 * Four tests that need a display. Each first installs the test extension registry through TestOsgi
 * and readies the theme manager, so building the ribbon does not need the preference service. The
 * first starts the Activator with a recording bundle context, takes the lifecycle service it
 * registered, embeds the ribbon and status bar on a shell, checks the resulting layout, then
 * disposes both and checks unregistration. The others build a ribbon to hide and re-show a
 * contextual tab, check that the shell's menu bar is removed and given back, and check that the
 * status message and progress bar share one row.
 */
package com.solrotra.nmr.app.ribbon.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.app.ribbon.Activator;
import com.solrotra.nmr.app.ribbon.TestOsgi;
import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;
import com.solrotra.nmr.app.ribbon.model.ContextualTabConfig;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.model.TabConfig;
import com.solrotra.nmr.app.ribbon.renderer.IRibbonRenderer;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonBuilder;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonComposite;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonMetrics;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonTabBar;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.jface.action.StatusLineManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The service the Activator registers (as 019 RibbonBridge finds it) embeds the ribbon and the
 * status bar on a shell and takes them away again.
 */
class RibbonLifecycleServiceTest {

	/**
	 * SWTRibbonThemeManager.init asks the e4 theme preference, which needs the OSGi preference
	 * service; here the light colours are applied and the manager is marked initialized instead.
	 */
	private static void themeManagerReady() throws Exception {
		SWTRibbonThemeManager.applyTheme(SWTRibbonThemeManager.THEME_LIGHT);
		// Reflection on a private static field, so set is given null as its target. Renaming the
		// field makes getDeclaredField throw NoSuchFieldException.
		Field initialized = SWTRibbonThemeManager.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, true);
	}

	@Test
	void registeredServiceEmbedsAndDisposesRibbonAndStatusBar() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// Run before the Activator starts, so the ribbon is built from this registry. The tab
		// count asserted below depends on what the registry holds.
		TestOsgi.installRegistry();
		themeManagerReady();

		// With an empty service map, getServiceReference answers null for every service name.
		BundleContext ctx = TestOsgi.context(Map.of());
		Activator activator = new Activator();
		activator.start(ctx);
		// The registrations list is static and shared across tests, so only its last entry belongs
		// to this start call.
		TestOsgi.Registration reg = TestOsgi.registrations.get(TestOsgi.registrations.size() - 1);
		assertEquals(IRibbonLifecycle.class.getName(), reg.name);
		IRibbonLifecycle service = (IRibbonLifecycle) reg.service;

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// The original layout is kept so the test can check that embedding replaces it and
		// disposal puts the same instance back.
		FillLayout original = new FillLayout();
		shell.setLayout(original);
		Composite workbenchContent = new Composite(shell, SWT.NONE);
		// A fixed size gives the layout pass real client-area bounds to work with.
		shell.setSize(1000, 700);
		try {
			// The workbench embeds while it still defers the shell's layout (WBWRenderer.forceLayout
			// then runs the pass).
			shell.setLayoutDeferred(true);
			service.embedOnStartup(shell, null);
			// Turning deferral off runs the pending layout, just as the workbench's own pass
			// would.
			shell.setLayoutDeferred(false);

			IRibbonRenderer renderer = RibbonLifecycleManager.getRenderer();
			assertTrue(renderer.isInitialized());
			Control ribbon = renderer.getMenuControl();
			// The ribbon is a direct child of the shell, alongside the workbench content.
			assertSame(shell, ribbon.getParent());
			assertEquals(8, ((SWTRibbonComposite) ribbon).getTabBar().getTabCount());
			StatusBarLifecycle status = RibbonLifecycleManager.getStatus();
			assertNotNull(status.getStatusComposite());
			assertNotSame(original, shell.getLayout());

			// The workbench content sits between the ribbon and the 40 px status bar.
			Rectangle ca = shell.getClientArea();
			Rectangle b = workbenchContent.getBounds();
			// The content starts right below the ribbon: its y is the client area's y plus
			// RIBBON_HEIGHT.
			assertEquals(ca.y + SWTRibbonMetrics.RIBBON_HEIGHT, b.y);
			// Its height is what remains after the ribbon and the 40 px status bar. For a client
			// height h, that is h minus RIBBON_HEIGHT minus 40.
			assertEquals(ca.height - SWTRibbonMetrics.RIBBON_HEIGHT - 40, b.height);

			service.disposeRibbon(shell);
			// Disposal clears the manager's static renderer and status, so a later embed starts
			// from scratch.
			assertNull(RibbonLifecycleManager.getRenderer());
			assertNull(RibbonLifecycleManager.getStatus());
			assertTrue(ribbon.isDisposed());
			assertSame(original, shell.getLayout());
		} finally {
			shell.dispose();
			// Stopping the activator after the shell is disposed is what unregisters the service.
			// That is recorded by the ServiceRegistration proxy and checked after the finally
			// block.
			activator.stop(ctx);
		}
		assertTrue(reg.unregistered);
	}

	@Test
	void hiddenContextualTabLeavesTheTabBar() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestOsgi.installRegistry();
		themeManagerReady();

		// A minimal configuration: one ordinary tab at index 0 and one contextual tab, which takes
		// index 1 once shown.
		RibbonRegionConf config = new RibbonRegionConf();
		TabConfig home = new TabConfig();
		home.setId("home");
		home.setLabel("Home");
		config.addTab(home);
		ContextualTabConfig table = new ContextualTabConfig();
		table.setId("table");
		table.setLabel("Table");
		config.addContextualTab(table);

		Shell shell = new Shell(Display.getDefault());
		try {
			// The ribbon is built directly with a new command bridge, without the Activator or the
			// lifecycle service.
			SWTRibbonComposite ribbon = new SWTRibbonBuilder(new RibbonCommandBridge()).buildRibbon(shell, config);
			SWTRibbonTabBar tabBar = ribbon.getTabBar();
			ribbon.showContextualTab("table");
			// Index 1 is the contextual tab, because it was shown after the home tab.
			tabBar.setSelectionIndex(1);
			// The selection data is the content control of the selected tab, kept so its
			// visibility can be checked after hiding.
			Control tableContent = (Control) tabBar.getSelectionData();

			// Hidden while selected: the tab leaves the bar and its content stays hidden.
			ribbon.hideContextualTab("table");
			// Only the home tab remains in the bar.
			assertEquals(1, tabBar.getTabCount());
			assertFalse(tableContent.getVisible());

			// Shown again: the tab is in the bar once.
			ribbon.showContextualTab("table");
			// Two tabs, not three, so showing the tab again does not add a duplicate entry.
			assertEquals(2, tabBar.getTabCount());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void disposeRibbonGivesBackTheShellMenuBar() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestOsgi.installRegistry();
		themeManagerReady();

		Shell shell = new Shell(Display.getDefault());
		// A real menu bar on the shell. Embedding takes it off, and disposal must give back this
		// same instance.
		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		shell.setLayout(new FillLayout());
		new Composite(shell, SWT.NONE);
		shell.setSize(1000, 700);
		try {
			// Uses the static helper directly, the same entry point the service's embedOnStartup
			// was called through in the first test.
			RibbonStartupHelper.embedOnStartup(shell, null);
			assertNull(shell.getMenuBar());

			RibbonStartupHelper.disposeRibbon(shell);
			assertSame(menuBar, shell.getMenuBar());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void statusMessageAndProgressShareOneRow() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestOsgi.installRegistry();
		themeManagerReady();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		StatusLineManager statusLine = new StatusLineManager();
		// A real status line control on the shell. The configurer proxy below hands out only this
		// manager.
		statusLine.createControl(shell);
		IActionBarConfigurer configurer = (IActionBarConfigurer) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IActionBarConfigurer.class },
				(proxy, method, args) -> "getStatusLineManager".equals(method.getName()) ? statusLine : null);
		// A wide shell, so the message and the progress bar have room to sit side by side.
		shell.setSize(1400, 700);
		StatusBarLifecycle status = new StatusBarLifecycle();
		try {
			status.embed(shell, new com.solrotra.nmr.app.ribbon.model.RibbonRegionConf());
			status.installStatusLineProxy(configurer);
			// The message label is moved over during event processing, so the loop pumps the
			// display until it appears or 5000 ms pass. If it times out, the assertions below
			// still run and fail.
			long end = System.currentTimeMillis() + 5000;
			while (status.getReparentedMessageLabel() == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) display.sleep();
			}
			Control[] right = status.getRightComposite().getChildren();
			// The right-hand area must hold exactly two controls, the message and the progress
			// bar.
			assertEquals(2, right.length);
			// The progress bar sits beside the message, not on a second row below the 40 px bar.
			assertEquals(right[0].getBounds().y, right[1].getBounds().y);
		} finally {
			// The status bar is disposed before the shell that hosts it.
			status.dispose();
			shell.dispose();
		}
	}
}
