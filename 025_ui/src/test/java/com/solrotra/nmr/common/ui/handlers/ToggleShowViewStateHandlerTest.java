/*
 * Tests ToggleShowViewStateHandler through a small subclass whose private page field is set by
 * reflection to a workbench page proxy. The page keeps open views in openViews: findView reads it,
 * showView adds a new view proxy or throws PartInitException for ids starting with broken, and
 * hideView removes the given view. The page's window hands out a command service proxy that
 * records each refreshElements id in refreshed. A UIElement subclass keeps the menu text in label.
 * Together these let execute, updateElement and isEnabled be checked against plain fields.
 */
package com.solrotra.nmr.common.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The toggle a show/hide menu entry runs, as a subclass (like 023's or 037's handlers) sets it up,
 * on a workbench page stand-in that keeps the open views.
 */
class ToggleShowViewStateHandlerTest {

	/**
	 * Sets the view id and the name that the assertions below find after Show or Hide in the menu
	 * label.
	 */
	static class ConsoleHandler extends ToggleShowViewStateHandler {
		ConsoleHandler(String viewId) {
			setViewId(viewId);
			setViewName("Console");
		}
	}

	/**
	 * Maps a view id to its open view; only the page proxy fills and empties it.
	 */
	private final Map<String, IViewPart> openViews = new HashMap<>();
	/**
	 * Command ids passed to refreshElements, in call order.
	 */
	private final List<String> refreshed = new ArrayList<>();
	private String label;

	/**
	 * Every setter here does nothing except setText, which keeps the text for the assertions.
	 */
	private final UIElement menuItem = new UIElement((IServiceLocator) proxy(IServiceLocator.class, (p, m, a) -> null)) {
		public void setText(String text) { label = text; }
		public void setTooltip(String text) { }
		public void setIcon(ImageDescriptor desc) { }
		public void setDisabledIcon(ImageDescriptor desc) { }
		public void setHoverIcon(ImageDescriptor desc) { }
		public void setChecked(boolean checked) { }
	};

	private IWorkbenchPage page;

	@BeforeEach
	void page() {
		ICommandService commands = (ICommandService) proxy(ICommandService.class, (p, m, a) -> {
			if (m.getName().equals("refreshElements")) {
				refreshed.add((String) a[0]);
			}
			return null;
		});
		IWorkbenchWindow window = (IWorkbenchWindow) proxy(IWorkbenchWindow.class,
				(p, m, a) -> m.getName().equals("getService") ? commands : null);
		page = (IWorkbenchPage) proxy(IWorkbenchPage.class, (p, m, a) -> {
			switch (m.getName()) {
			case "findView":
				return openViews.get(a[0]);
			case "showView":
				// Ids starting with broken make showView fail, the case the second test drives.
				if (((String) a[0]).startsWith("broken")) {
					throw new PartInitException("cannot create " + a[0]);
				}
				IViewPart view = (IViewPart) proxy(IViewPart.class, (p2, m2, a2) -> null);
				openViews.put((String) a[0], view);
				return view;
			case "hideView":
				// Removes by value because hideView receives the view part, not its id.
				openViews.values().remove(a[0]);
				return null;
			case "getWorkbenchWindow":
				return window;
			default:
				return null;
			}
		});
	}

	/**
	 * Answers toString, equals and hashCode itself, with a type name and identity. Otherwise the
	 * per-test handlers would return null for them, and a null for boolean or int results cannot
	 * be unboxed.
	 */
	private static Object proxy(Class<?> type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(ToggleShowViewStateHandlerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> {
					switch (m.getName()) {
					case "toString":
						return type.getSimpleName();
					case "equals":
						return p == a[0];
					case "hashCode":
						return System.identityHashCode(p);
					default:
						return handler.invoke(p, m, a);
					}
				});
	}

	private ToggleShowViewStateHandler handlerOn(String viewId) throws Exception {
		ToggleShowViewStateHandler handler = new ConsoleHandler(viewId);
		// Without a workbench the constructor leaves page unset, so the test injects its own page
		// here.
		Field field = ToggleShowViewStateHandler.class.getDeclaredField("page");
		field.setAccessible(true);
		field.set(handler, page);
		return handler;
	}

	private static ExecutionEvent event() {
		// The command need not be defined; its id is what refreshElements should report once the
		// view is shown.
		return new ExecutionEvent(new CommandManager().getCommand("test.toggleConsole"), Collections.emptyMap(), null, null);
	}

	@Test
	void executeShowsAClosedViewAndHidesAnOpenOneAndTheMenuFollows() throws Exception {
		ToggleShowViewStateHandler handler = handlerOn("test.console");

		// Nothing is open, so execute shows the view and returns null.
		assertNull(handler.execute(event()));
		IViewPart shown = openViews.get("test.console");
		assertTrue(shown != null);
		// The label follows the page state, so an open view offers Hide.
		handler.updateElement(menuItem, null);
		assertEquals("Hide Console", label);
		assertTrue(handler.isEnabled());
		// Exactly one refresh, carrying the event's command id, has been recorded by this point.
		assertEquals(List.of("test.toggleConsole"), refreshed);

		// The second execute hides the open view and returns that same view part.
		assertSame(shown, handler.execute(event()));
		assertTrue(openViews.isEmpty());
		handler.updateElement(menuItem, null);
		assertEquals("Show Console", label);
	}

	@Test
	void aViewThatFailsToOpenLeavesTheCommandUnrecordedAndNoWorkbenchMeansShow() throws Exception {
		ToggleShowViewStateHandler handler = handlerOn("broken.view");
		// showView threw, yet execute still returns null and no view is kept.
		assertNull(handler.execute(event()));
		assertTrue(openViews.isEmpty());
		// Its result is ignored; refreshed must stay empty after it.
		handler.isEnabled();
		assertTrue(refreshed.isEmpty());

		// Without a running workbench the constructor finds no page; the entry offers to show.
		ToggleShowViewStateHandler noWorkbench = new ConsoleHandler("test.console");
		noWorkbench.updateElement(menuItem, null);
		assertEquals("Show Console", label);
	}
}
