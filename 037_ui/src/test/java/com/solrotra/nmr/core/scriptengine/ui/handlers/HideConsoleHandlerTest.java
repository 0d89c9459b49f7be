/*
 * Checks that HideConsoleHandler hides the open script console through the page it holds. A proxy
 * IWorkbenchPage keeps the open views in a map by ID: findView reads the map and hideView removes
 * the view. Reflection puts the proxy into the page field that the handler inherits from
 * ToggleShowViewStateHandler.
 */
package com.solrotra.nmr.core.scriptengine.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.core.scriptengine.ui.views.NMRConsole;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

/** The View menu's console entry, on a workbench page stand-in that keeps the open views. */
class HideConsoleHandlerTest {

	@Test
	void hidesTheOpenScriptConsole() throws Exception {
		Map<String, Object> open = new HashMap<>();
		// The view answers equals by identity, so that values().remove finds it; every other
		// method returns null.
		open.put(NMRConsole.ID, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewPart.class },
				(p, m, a) -> m.getName().equals("equals") ? p == a[0] : null));
		IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (p, m, a) -> switch (m.getName()) {
				case "findView" -> open.get(a[0]);
				case "hideView" -> open.values().remove(a[0]);
				default -> null;
				});
		HideConsoleHandler handler = new HideConsoleHandler();
		Field field = ToggleShowViewStateHandler.class.getDeclaredField("page");
		field.setAccessible(true);
		field.set(handler, page);

		Object console = open.get(NMRConsole.ID);
		// execute must return the console it found, and afterwards no view is left open.
		assertSame(console, handler.execute(new ExecutionEvent(new CommandManager()
				.getCommand("com.solrotra.nmr.core.scriptengine.ui.commands.HideConsole"), Collections.emptyMap(), null, null)));
		assertTrue(open.isEmpty());
	}
}
