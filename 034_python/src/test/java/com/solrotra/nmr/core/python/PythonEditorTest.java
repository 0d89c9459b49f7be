/*
 * Runs the Python editor end to end as the Python Editor command opens it, with TestEnv supplying
 * the Python side, a workbench window and a record of the code sent to run. PyHandler.execute
 * keeps the editor open in its own loop, so the test queues drive with asyncExec before calling
 * it. drive works through a new function script, a failing run, a click on the error line, stop,
 * save and opening examples, and its failures are rethrown once execute returns.
 */
package com.solrotra.nmr.core.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.handler.PyHandler;
import com.solrotra.nmr.core.python.ui.action.NewFunctionAction;
import com.solrotra.nmr.core.python.ui.action.OpenExampleAction;
import com.solrotra.nmr.core.python.ui.action.RunAction;
import com.solrotra.nmr.core.python.ui.action.SaveAction;
import com.solrotra.nmr.core.python.ui.action.StopAction;
import com.solrotra.nmr.core.python.ui.common.PythonEditor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Python editor as the Python Editor command opens it (PyHandler), with 035's Py4jManager on a
 * stand-in python side: a new function script, a run whose error links to its line, stop, save
 * (the saved module is dropped from python's module cache) and opening an example.
 */
class PythonEditorTest {
	private static Display display;
	private static Shell window;

	@BeforeAll
	static void start() throws Exception {
		// Without a display the class is skipped, and window stays null for stop.
		assumeTrue(System.getenv("DISPLAY") != null, "skipped: needs DISPLAY");
		TestEnv.start();
		display = Display.getDefault();
		window = new Shell(display);
		TestEnv.workbench(window);
	}

	@AfterAll
	static void stop() throws Exception {
		if (window != null) {
			TestEnv.noWorkbench();
			window.dispose();
		}
	}

	@Test
	void editorWritesRunsStopsSavesAndOpensScripts() throws Exception {
		List<Throwable> failure = new ArrayList<>();
		display.asyncExec(() -> {
			PythonEditor editor = editor();
			try {
				drive(editor);
			} catch (Throwable t) {
				failure.add(t);
			} finally {
				// Closing the editor in finally ends PyHandler's loop even when drive throws, so
				// execute returns and the test does not hang.
				editor.close();
			}
		});
		assertNull(new PyHandler().execute(null));
		if (!failure.isEmpty()) {
			throw new AssertionError(failure.get(0));
		}
		assertEquals(0, PythonEditor.getEditorCount());
	}

	private void drive(PythonEditor editor) throws Exception {
		// only one editor at a time: a second request opens nothing
		new PyHandler().execute(null);
		// Shells carry their PythonEditor as data, and after the second request exactly one such
		// shell may exist.
		assertEquals(1, Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof PythonEditor).count());

		action(editor, NewFunctionAction.class).run();
		assertTrue(editor.getDocument().get().startsWith("def main():"));
		// The template is set and then the dirty mark is cleared, so a new script starts clean.
		assertFalse(editor.getDocument().isDirty());

		String script = "a = 1\nb = undefined_name\n";
		editor.getDocument().set(script);
		// TestEnv.ran collects the code handed to Python, and clearing it makes ran.get(0) the
		// script of this run.
		TestEnv.ran.clear();
		action(editor, RunAction.class).run();
		StyledText result = resultText(editor);
		waitFor(() -> result.getText().contains("line 2") && result.getText().endsWith("Process finished with exit code 0"));
		assertEquals(script, TestEnv.ran.get(0));
		// the running status posted by the run (after its output) comes back to free
		waitFor(() -> action(editor, RunAction.class).isEnabled());
		assertTrue(result.getText().contains("NameError: name 'undefined_name' is not defined"), result.getText());

		// a click on the error's "line 2" selects line 2 of the script
		Point at = result.getLocationAtOffset(result.getText().indexOf("line 2") + 1);
		Event click = new Event();
		click.x = at.x;
		// One pixel below the character's top edge keeps the point inside that line.
		click.y = at.y + 1;
		click.button = 1;
		result.notifyListeners(SWT.MouseDown, click);
		assertEquals("b = undefined_name", editor.getViewer().getTextWidget().getSelectionText());

		action(editor, StopAction.class).run();
		assertTrue(Py4jUtil.isStopped());

		File demo = new File(SystemPathManager.getPyExamplePath(), "demo.py");
		editor.getDocument().setFileName(demo.getAbsolutePath());
		// Setting the file name leaves alone the dirty mark that set(script) made.
		assertTrue(editor.getDocument().isDirty());
		TestEnv.ran.clear();
		action(editor, SaveAction.class).run();
		assertEquals(script, Files.readString(demo.toPath()));
		// save clears the dirty mark, and the file line must then read exactly "File: demo.py".
		assertEquals("File: demo.py", fileText(editor).getText());
		waitFor(() -> !TestEnv.ran.isEmpty());
		// saveFile strips ".py" and asks Py4jUtil to reload "demo", so the code reaching Python
		// must delete it from sys.modules; waitFor covers that code arriving later.
		assertTrue(TestEnv.ran.get(0).contains("del sys.modules['demo']"), TestEnv.ran.get(0));

		Files.writeString(demo.toPath(), "print('demo')\n");
		// The example file written above replaces the script and leaves it clean.
		new OpenExampleAction(editor, "demo").run();
		assertEquals("print('demo')\n", editor.getDocument().get());
		assertFalse(editor.getDocument().isDirty());

		// an example that cannot be read leaves the script with its own file, so a save does not
		// write it under the other name
		new OpenExampleAction(editor, "nosuch").run();
		assertEquals(demo.getAbsolutePath(), editor.getDocument().getFilePath());
	}

	private static PythonEditor editor() {
		// The first shell whose data is a PythonEditor; orElseThrow fails the test when none is
		// open.
		return (PythonEditor) Arrays.stream(display.getShells()).map(Shell::getData)
				.filter(PythonEditor.class::isInstance).findFirst().orElseThrow();
	}

	@SuppressWarnings("unchecked")
	private static <T extends IAction> T action(PythonEditor editor, Class<T> type) {
		for (IContributionItem item : editor.getToolBarManager().getItems()) {
			// The isInstance check on the item's action is what lets the unchecked cast below
			// hold.
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return (T) ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the toolbar");
	}

	private static StyledText resultText(PythonEditor editor) {
		// The result pane is the StyledText that is not the code viewer's widget.
		return find(editor.getShell(), StyledText.class, c -> c != editor.getViewer().getTextWidget());
	}

	private static Text fileText(PythonEditor editor) {
		return find(editor.getShell(), Text.class, c -> true);
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<Control> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// When no event is waiting, a 20 ms timer wakes sleep, so the condition is checked
				// again even if nothing else happens before the five-second deadline.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
