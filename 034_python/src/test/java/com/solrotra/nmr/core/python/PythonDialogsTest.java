/*
 * Drives the Python IDE manual opened by PythonIDEManualHandler and FunctionListDialog from inside
 * their own modal loops. whenOpen queues a check with asyncExec before the blocking open call. The
 * check runs once the dialog's loop dispatches it, records any failure in a list, and closes the
 * shell so that open returns and the test can rethrow. Two more tests check that PyHandler opens
 * no editor without permission and that plugin.xml ties each handler to its command and menu.
 */
package com.solrotra.nmr.core.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.python.handler.PyHandler;
import com.solrotra.nmr.core.python.handler.PythonIDEManualHandler;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;
import com.solrotra.nmr.core.python.ui.dialog.FunctionListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Python IDE manual (PythonIDEManualHandler) and the function list dialog, driven as a user
 * would from inside their event loops; and the permission both handlers ask for.
 */
class PythonDialogsTest {
	private static Display display;

	@BeforeAll
	static void start() throws Exception {
		// Every test here needs a display, so the whole class is skipped where DISPLAY is unset.
		assumeTrue(System.getenv("DISPLAY") != null, "skipped: needs DISPLAY");
		TestEnv.start();
		display = Display.getDefault();
	}

	@Test
	void manualShowsTheTemplateWithItsKeywordsInBold() throws Exception {
		List<Throwable> failure = new ArrayList<>();
		whenOpen("Python IDE Manual", shell -> {
			StyledText text = find(shell, StyledText.class);
			String template = text.getText();
			assertTrue(template.startsWith("from ssj_gateway import ssj\n"));
			// getStyleRangeAtOffset gives the range covering an offset, so the first "try:" must
			// be bold, and a null result below means no style at all.
			assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(template.indexOf("try:")).fontStyle);
			// "try:" is matched with its colon, so the call ssj.tryRunning() stays plain
			StyleRange call = text.getStyleRangeAtOffset(template.indexOf("tryRunning"));
			assertNull(call);
		}, failure);
		// execute blocks in the manual's loop until the queued check closes it, and then answers
		// null.
		assertNull(new PythonIDEManualHandler().execute(null));
		// Failures caught inside the event loop are rethrown here, where JUnit can report them.
		if (!failure.isEmpty()) {
			throw new AssertionError(failure.get(0));
		}
	}

	@Test
	void functionListGivesTheCheckedFunctionsInListOrder() {
		FunctionListDialog dialog = new FunctionListDialog(null, List.of("init", "main", "report"));
		List<Throwable> failure = new ArrayList<>();
		whenOpen("Functions", shell -> {
			// After "Delect all", report is checked before init, yet getSelectFunction must still
			// answer in the order of the given list.
			press(shell, "Delect all");
			for (String name : List.of("report", "init")) {
				button(shell, name).setSelection(true);
			}
			press(shell, "OK");
		}, failure);
		// open blocks until the queued check presses OK.
		int code = dialog.open();
		if (!failure.isEmpty()) {
			throw new AssertionError(failure.get(0));
		}
		assertEquals(Window.OK, code);
		assertEquals(List.of("init", "report"), dialog.getSelectFunction());
	}

	@Test
	void withoutThePermissionNoEditorOpens() throws Exception {
		// Permission is given back in finally, so later tests can still open editors.
		TestEnv.granted = false;
		try {
			assertNull(new PyHandler().execute(null));
			assertEquals(0, PythonEditor.getEditorCount());
		} finally {
			TestEnv.granted = true;
		}
	}

	@Test
	void pluginXmlBindsBothCommandsToTheirHandlersAndMenus() throws Exception {
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Activator.class.getResourceAsStream("/plugin.xml"));
		org.w3c.dom.NodeList handlers = xml.getElementsByTagName("handler");
		java.util.Map<String, String> bound = new java.util.HashMap<>();
		for (int i = 0; i < handlers.getLength(); i++) {
			org.w3c.dom.Element handler = (org.w3c.dom.Element) handlers.item(i);
			// Keyed by handler class, so two handlers naming the same class would collapse into
			// one entry and fail the size check.
			bound.put(handler.getAttribute("class"), handler.getAttribute("commandId"));
		}
		assertEquals(2, bound.size());
		String[] menus = { "menu:NMR_MENU_OPTION?after=additions", "menu:NMR_MENU_HELP?after=additions" };
		int i = 0;
		// The i-th menuContribution must sit at menus[i] and name the command bound to the i-th
		// handler: PyHandler's under the options menu and the manual's under the help menu.
		for (Class<?> type : List.of(PyHandler.class, PythonIDEManualHandler.class)) {
			String command = bound.get(type.getName());
			org.w3c.dom.Element contribution = (org.w3c.dom.Element) xml.getElementsByTagName("menuContribution").item(i);
			assertEquals(menus[i++], contribution.getAttribute("locationURI"));
			assertEquals(command, ((org.w3c.dom.Element) contribution.getElementsByTagName("command").item(0))
					.getAttribute("commandId"));
		}
	}

	/** Runs check on the dialog's shell once it is open, then closes it. */
	private static void whenOpen(String title, Consumer<Shell> check, List<Throwable> failure) {
		// Runs when a dialog's loop dispatches events. If no shell with the title is open by then,
		// a missing-shell failure is recorded instead.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (title.equals(shell.getText()) && !shell.isDisposed()) {
					try {
						check.accept(shell);
					} catch (Throwable t) {
						failure.add(t);
					}
					// The check itself may already have closed the shell.
					if (!shell.isDisposed()) {
						shell.close();
					}
					return;
				}
			}
			failure.add(new AssertionError("no open shell titled " + title));
		});
	}

	private static void press(Shell shell, String label) {
		// Sends the selection event straight to the button's listeners. If a label matches no
		// button, button returns null and this call throws.
		button(shell, label).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Searches the widget tree depth-first for the first button whose text is exactly the label.
	 */
	private static Button button(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
