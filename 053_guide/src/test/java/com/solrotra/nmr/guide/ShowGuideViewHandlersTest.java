/*
 * Checks on a dynamic proxy of IWorkbenchPage that each of the three guide handlers toggles its
 * own view. The first execute opens the view and returns null; the second hides it and returns
 * that view. The proxy keeps open views in the open map keyed by view ID: findView reads the map,
 * showView adds a new view proxy, hideView removes it, and every other page call returns null. The
 * private page field of ToggleShowViewStateHandler is set by reflection before each handler runs.
 */
package com.solrotra.nmr.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.ui.handlers.ToggleShowViewStateHandler;
import com.solrotra.nmr.guide.handler.ShowDpViewHandler;
import com.solrotra.nmr.guide.handler.ShowExpViewHandler;
import com.solrotra.nmr.guide.handler.ShowNoDViewHandler;
import com.solrotra.nmr.guide.views.DataProcessGuideView;
import com.solrotra.nmr.guide.views.ExpGuideView;
import com.solrotra.nmr.guide.views.NoDExpGuideView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

/** The View menu's show/hide guide entries, on a workbench page stand-in that keeps the open views. */
class ShowGuideViewHandlersTest {

	/**
	 * View ID to view proxy; it is empty whenever every shown view has been hidden again.
	 */
	private final Map<String, Object> open = new HashMap<>();

	private final IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IWorkbenchPage.class }, (p, m, a) -> switch (m.getName()) {
			case "findView" -> open.get(a[0]);
			case "showView" -> {
				// Each view proxy answers equals by identity, so hideView's values().remove finds
				// exactly that view. Its other methods return null.
				Object view = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IViewPart.class },
						(p2, m2, a2) -> m2.getName().equals("equals") ? p2 == a2[0] : null);
				open.put((String) a[0], view);
				yield view;
			}
			// Removes one entry whose value equals the view passed in, leaving the map empty after
			// a show and hide.
			case "hideView" -> open.values().remove(a[0]);
			default -> null;
			});

	@Test
	void eachEntryShowsItsOwnGuideViewThenHidesIt() throws Exception {
		List<ToggleShowViewStateHandler> handlers = List.of(new ShowExpViewHandler(), new ShowNoDViewHandler(),
				new ShowDpViewHandler());
		List<String> views = List.of(ExpGuideView.ID, NoDExpGuideView.ID, DataProcessGuideView.ID);
		Field field = ToggleShowViewStateHandler.class.getDeclaredField("page");
		field.setAccessible(true);
		// A fresh CommandManager hands out an undefined command for any id; the event carries no
		// parameters.
		ExecutionEvent event = new ExecutionEvent(new CommandManager().getCommand("test.showGuide"),
				Collections.emptyMap(), null, null);

		for (int i = 0; i < handlers.size(); i++) {
			ToggleShowViewStateHandler handler = handlers.get(i);
			field.set(handler, page);

			// The view is not open yet, so this call opens it and returns null.
			assertNull(handler.execute(event));
			// Map.of equality also proves that no other guide view was opened.
			assertEquals(Map.of(views.get(i), open.get(views.get(i))), open);
			// The second call finds the open view, hides it and returns that same instance.
			assertSame(open.get(views.get(i)), handler.execute(event));
			assertTrue(open.isEmpty());
		}
	}
}
