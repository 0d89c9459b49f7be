/*
 * Tests the explorer's own commands and the helpers they rely on: hiding and reopening the view,
 * the sort-by-time toggle, natural name order, and refresh. The sorter's mode is static and is
 * changed by the toggle handler, so every test is followed by a reset to NUMERIC. The refresh test
 * also starts the plugin's Activator with proxied OSGi objects, fires a data-change event, and
 * drains the display queue to see the explorer run its Refresh command.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.navigator.Activator;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.navigator.ui.sorter.NmrResourceSorter;
import com.solrotra.nmr.navigator.ui.views.NMRExplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.commands.ToggleState;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** The explorer's own commands: show/hide, sort by time, refresh. */
class NavigatorCommandsTest {

	/**
	 * Fresh per test; the sort test creates its files directly in it.
	 */
	@TempDir
	File root;

	/**
	 * Keeps TIME_DESC from the toggle test out of the following tests.
	 */
	@AfterEach
	void numericOrder() {
		NmrResourceSorter.setMode(NmrResourceSorter.SortMode.NUMERIC);
	}

	@Test
	void hideNavigatorClosesTheOpenExplorerAndOpensItAgain() throws Exception {
		// Starts a workbench whose open explorer sits in Env.views under its view id.
		Env.workbench(null);
		Object explorer = Env.views.get(NMRExplorer.VIEW_ID);
		HideNavigatorHandler handler = new HideNavigatorHandler();

		// The first run closes the open view and returns it; the menu entry then reads a text
		// ending in "NMR Explorer".
		assertSame(explorer, handler.execute(Env.event("com.solrotra.nmr.navigator.commands.HideNavigator", null)));
		assertFalse(Env.views.containsKey(NMRExplorer.VIEW_ID));
		Env.Element entry = new Env.Element();
		handler.updateElement(entry, null);
		assertTrue(entry.text.endsWith("NMR Explorer"), entry.text);

		// A second run finds no view, reopens it and returns null.
		assertNull(handler.execute(Env.event("com.solrotra.nmr.navigator.commands.HideNavigator", null)));
		assertTrue(Env.views.containsKey(NMRExplorer.VIEW_ID));
	}

	@Test
	void sortToggleOrdersNewestFirstChecksTheEntryAndRefreshesTheExplorer() throws Exception {
		List<IResource> files = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (String name : new String[] { "r10.nmr", "r2.nmr", "r1.nmr" }) {
			File file = new File(root, name);
			file.createNewFile();
			// Gives each file an age: r10 gets now - 7,000,000 - 49 ms, r2 now - 6,000,000 - 50,
			// r1 now - 6,000,000 - 49, so r1 is newest and r10 oldest.
			file.setLastModified(now - 1000_000L * name.length() - name.charAt(1));
			files.add(Env.resource(root, file));
		}
		NmrResourceSorter sorter = new NmrResourceSorter();
		// In NUMERIC mode the digits compare as numbers, so r2 precedes r10.
		assertEquals(List.of("r1.nmr", "r2.nmr", "r10.nmr"), sorted(sorter, files), "numbers compare as numbers");

		Env.Viewer viewer = Env.workbench(null);
		// A command from a new CommandManager with a fresh ToggleState, which starts false, to see
		// the handler flip it.
		Command command = new CommandManager().getCommand(ToggleSortOrderHandler.COMMAND_ID);
		command.addState(RegistryToggleState.STATE_ID, new ToggleState());
		List<String> refreshed = new ArrayList<>();
		// The command service answers getCommand with that command and records each id passed to
		// refreshElements; any other call returns null.
		Env.service(ICommandService.class, Env.proxy(ICommandService.class, (p, m, a) -> switch (m.getName()) {
		case "getCommand" -> command;
		case "refreshElements" -> refreshed.add((String) a[0]);
		default -> null;
		}));
		ToggleSortOrderHandler handler = new ToggleSortOrderHandler();
		handler.execute(Env.event(ToggleSortOrderHandler.COMMAND_ID, null));

		// One execute switches the static mode to newest first and sets the toggle state true.
		assertEquals(NmrResourceSorter.SortMode.TIME_DESC, NmrResourceSorter.getMode());
		assertEquals(true, command.getState(RegistryToggleState.STATE_ID).getValue());
		assertEquals(1, viewer.refreshes);
		assertEquals(List.of(ToggleSortOrderHandler.COMMAND_ID), refreshed);
		Env.Element entry = new Env.Element();
		handler.updateElement(entry, null);
		assertTrue(entry.checked);
		// By the ages above, newest first gives r1, r2, r10, the same order as the numeric one.
		assertEquals(List.of("r1.nmr", "r2.nmr", "r10.nmr"), sorted(sorter, files), "newest first");
		// Making r10 the newest moves it to the front, which the numeric order would never do.
		new File(root, "r10.nmr").setLastModified(now);
		assertEquals(List.of("r10.nmr", "r1.nmr", "r2.nmr"), sorted(sorter, files));

		// A second execute flips the toggle state back to false.
		handler.execute(Env.event(ToggleSortOrderHandler.COMMAND_ID, null));
		assertEquals(false, command.getState(RegistryToggleState.STATE_ID).getValue());
	}

	@Test
	void equalNumbersWithLeadingZerosPutTheNameWithCharactersLeftOverLast() {
		// Equal numbers, 01 and 1, do not decide the order, so the name with characters left over
		// ("a") sorts last.
		assertTrue(NmrResourceSorter.naturalCompare("r01", "r1a") < 0);
		assertTrue(NmrResourceSorter.naturalCompare("r1a", "r01") > 0);
	}

	private static List<String> sorted(NmrResourceSorter sorter, List<IResource> files) {
		IResource[] array = files.toArray(new IResource[0]);
		// The sorter is called with a null viewer; it gets only the two resources.
		Arrays.sort(array, (a, b) -> sorter.compare(null, a, b));
		return Arrays.stream(array).map(IResource::getName).collect(Collectors.toList());
	}

	@Test
	void refreshCoversTopmostSelectedResourcesAndRunsOnDataChangeEvents() throws Exception {
		// A real display is needed because the refresh runs through the display's queue.
		Env.needDisplay();
		File exp = new File(root, "exp");
		new File(exp, "1").mkdirs();
		new File(root, "other").mkdirs();
		List<IResource> selected = List.of(Env.resource(root, new File(exp, "1")), Env.resource(root, exp),
				Env.resource(root, new File(root, "other")));
		@SuppressWarnings("unchecked")
		List<IResource> pruned = (List<IResource>) Env.call(new RefreshHandler(), "pruneResources",
				new Class<?>[] { List.class }, selected);
		assertEquals(List.of("/admin/exp", "/admin/other"),
				pruned.stream().map(r -> r.getFullPath().toString()).collect(Collectors.toList()));

		// Other parts ask the open explorer to refresh through the data-change listener.
		Env.workbench(null);
		// The bundle proxy answers only getSymbolicName, and the context only getBundle; every
		// other call returns null.
		Bundle bundle = Env.proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = Env.proxy(BundleContext.class, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		Activator activator = new Activator();
		activator.start(context);
		try {
			// Stands for another part of the program asking the explorer to refresh.
			NMRDataChangeListener.getInstance().firePropertyChange("refreshnavigator", null, "x");
			// readAndDispatch returns false once the queue is empty, so the loop runs the refresh
			// the listener queued.
			while (Display.getDefault().readAndDispatch()) {
				// run the queued refresh
			}
			assertEquals(List.of("com.solrotra.nmr.navigator.commands.Refresh"),
					((Env.Explorer) Env.views.get(NMRExplorer.VIEW_ID)).commands);
		} finally {
			// Stopping in finally runs even when the assertion fails.
			activator.stop(context);
		}
	}
}
