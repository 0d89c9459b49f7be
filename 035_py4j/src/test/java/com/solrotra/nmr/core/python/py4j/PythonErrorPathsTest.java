/*
 * Checks Py4jManager's behaviour around the python process with a fake executor. The fake is
 * placed in Py4jServer after the bundle Activator has started against TestOsgi's fake context.
 * BeforeAll does this once and waits until the manager holds the fake. BeforeEach clears the
 * recorded scripts and forces the python home flag back to valid, because one test sets it false.
 * Tests share the received list and the Py4jManager and Py4jUtil singletons, so running, stop and
 * result-text state is reset in finally blocks. The two SWT tests are skipped when no DISPLAY is
 * set.
 */
package com.solrotra.nmr.core.python.py4j;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.common.model.PythonErrorLineLinekSegment;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.python.py4j.command.NewSpinspj;
import com.solrotra.nmr.core.python.py4j.command.spinspj;
import com.solrotra.nmr.core.python.py4j.communication.Py4jServer;
import com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor;
import com.solrotra.nmr.core.python.py4j.manager.Py4jManager;
import com.solrotra.nmr.core.python.py4j.ui.TestPy4jEditor;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import py4j.Py4JException;
import sun.misc.Unsafe;

/**
 * Py4jManager's rules around the python process, with the python side replaced by an executor
 * that answers the way py4jServer.py does (a script error comes back as a Py4JException carrying
 * the python traceback): no Python home, a script error shown with its line, a second script
 * refused while one runs, and the test editor's Run path (execAsync).
 */
class PythonErrorPathsTest {
	/**
	 * Scripts reaching the fake in order; thread-safe because queued runs deliver them from
	 * another thread while tests poll the size.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<>();

	/** What py4j's Java side throws when runCode raised NameError on line 2 of the script. */
	private static final String NAME_ERROR = "An exception was raised by the Python Proxy. Return Message: "
			+ "Traceback (most recent call last):\n"
			+ "  File \"/usr/lib/python3/dist-packages/py4j/clientserver.py\", line 617, in _call_proxy\n"
			+ "    return_value = getattr(self.pool[obj_id], method)(*params)\n"
			+ "  File \"/tmp/py4j/py4jServer.py\", line 57, in runCode\n"
			+ "    exec(python_code,globals_dict)\n"
			+ "  File \"<string>\", line 2, in <module>\n"
			+ "NameError: name 'undefined_name' is not defined\n";

	/**
	 * Like py4jServer.py, a failing script comes back as a Py4JException carrying the traceback;
	 * checkSyntax always answers null here.
	 */
	private static final IPythonExecutor PYTHON = new IPythonExecutor() {
		public void runCode(String pythonCode) {
			received.add(pythonCode);
			if (pythonCode.contains("undefined_name")) {
				throw new Py4JException(NAME_ERROR);
			}
		}

		public ArrayList<String> getSysModulesKeys(String module) {
			return null;
		}

		public Map<String, Object> checkSyntax(String pyScript) {
			return null;
		}

		public void shutdownServer() {
		}
	};

	@BeforeAll
	static void startWithoutPython() throws Exception {
		// The program folder sets user.dir first, so the saved python home goes into the temp
		// folder's config.
		File base = TestOsgi.programFolder();
		// This home has no interpreter, so Activator.start leaves IPy4jManager unregistered, which
		// the first test checks.
		PyUtil.savePythonHome(new File(base, "nopython").getAbsolutePath());
		new Activator().start(TestOsgi.context());

		// The fake is set on the server after the Activator has started; the manager takes it on
		// its start thread, hence the 10-second poll below.
		Field f = Py4jServer.class.getDeclaredField("pythonExecutor");
		f.setAccessible(true);
		f.set(Py4jServer.getInstance(), PYTHON);
		Py4jManager manager = Py4jManager.getInstance();
		// the manager takes the executor from the server on its start thread
		Field m = Py4jManager.class.getDeclaredField("pythonExecutor");
		m.setAccessible(true);
		long end = System.currentTimeMillis() + 10000;
		while (m.get(manager) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertSame(PYTHON, m.get(manager));
	}

	@BeforeEach
	void clear() {
		received.clear();
		// The home check failed at startup, so validity is forced on for each test; otherwise
		// execSync refuses every script.
		PyUtil.setPyHomeValid(true);
	}

	@Test
	void pythonHomeWithoutInterpreterPublishesNoServiceAndRunsNothing() {
		assertNull(TestOsgi.services.get(IPy4jManager.class.getName()));
		assertFalse(PyUtil.checkPyHome(PyUtil.getPythonHome()));
		// With the flag false, execSync returns false before the executor is reached, so received
		// stays empty.
		PyUtil.setPyHomeValid(false);
		assertFalse(Py4jManager.getInstance().execSync("print(1)"));
		assertTrue(received.isEmpty());
	}

	@Test
	void scriptErrorIsShownWithItsLineAsALink() {
		assumeTrue(System.getenv("DISPLAY") != null, "skipped: needs DISPLAY");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			StyledText text = new StyledText(shell, SWT.MULTI);
			PythonErrorLineLinekSegment segment = new PythonErrorLineLinekSegment();
			// Output goes to this text and error links to this segment; both are cleared in
			// finally so later runs do not write to the disposed widget.
			Py4jManager.getInstance().setResultText(text, segment);

			// execSync returns false at once, but the text arrives through the display queue, so
			// the loop below pumps events for up to 5 seconds until the segment is filled.
			assertFalse(Py4jManager.getInstance().execSync("a = 1\nb = undefined_name\n"));
			assertFalse(Py4jUtil.isRunning(), "the running flag is released after an error");
			long end = System.currentTimeMillis() + 5000;
			while (!segment.isValid() && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			assertTrue(segment.isValid());
			assertEquals(2, segment.getLineNumber());
			assertEquals("line 2", text.getText(segment.getStartIndex(), segment.getStartIndex() + segment.getLength() - 1));
			String shown = text.getText();
			// The shown traceback carries the error line in its header, drops the py4j
			// clientserver frame and still ends with the finish message.
			assertTrue(shown.contains("Traceback (most recent call last) : line 2\nNameError: name 'undefined_name' is not defined"), shown);
			assertFalse(shown.contains("clientserver.py"), shown);
			assertTrue(shown.endsWith("Process finished with exit code 0"), shown);
		} finally {
			Py4jManager.getInstance().setResultText(null, null);
			shell.dispose();
		}
	}

	@Test
	void nusFidWithoutCommandServiceReportsFailure() throws Exception {
		// Without the command service in the registry, both setNUSFid variants report failure
		// instead of throwing.
		TestOsgi.services.remove(ICommonCmd.class.getName());
		assertFalse(spinspj.setNUSFid("fid", new ArrayList<>(), new ArrayList<>()));
		assertFalse(NewSpinspj.setNUSFid("fid", new ArrayList<>(), new ArrayList<>()));
	}

	@Test
	void secondScriptIsRefusedWhileOneRuns() {
		// Simulates a script already running: a workspace is current and tryRunning holds the
		// flag. execSync must refuse without reaching the executor and leave that workspace and id
		// in place.
		WorkSpace running = new WorkSpace();
		NmrDataID id = new NmrDataID("a.nmr", "/1");
		PythonDataCenter.getInstance().setCurrWorkSpace(id, running);
		assertTrue(Py4jUtil.tryRunning());
		try {
			assertFalse(Py4jManager.getInstance().execSync("print(2)"));
			assertTrue(received.isEmpty());
			assertSame(running, PythonDataCenter.getInstance().getCurrWorkSpace(), "the running script keeps its workspace");
			assertSame(id, PythonDataCenter.getInstance().getCurrID());
		} finally {
			// Released even when an assertion fails, so later tests can run scripts.
			Py4jUtil.resetRunning();
			PythonDataCenter.getInstance().setCurrWorkSpace(null, null);
		}
	}

	@Test
	void editorStopIsEnabledByRunAndStopsTheScript() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "skipped: needs DISPLAY");
		// allocateInstance skips the editor's constructor, which needs a workbench window;
		// Window's private shell is set instead so createContents can build on a plain shell.
		Field u = Unsafe.class.getDeclaredField("theUnsafe");
		u.setAccessible(true);
		// the constructor needs a workbench window; the window's contents are built on a plain shell
		TestPy4jEditor editor = (TestPy4jEditor) ((Unsafe) u.get(null)).allocateInstance(TestPy4jEditor.class);
		Shell shell = new Shell(Display.getDefault());
		try {
			Field s = Window.class.getDeclaredField("shell");
			s.setAccessible(true);
			s.set(editor, shell);
			Method create = TestPy4jEditor.class.getDeclaredMethod("createContents", org.eclipse.swt.widgets.Composite.class);
			create.setAccessible(true);
			create.invoke(editor, shell);
			Button run = editor.getRunButton();
			Button stop = editor.getStopButton();
			assertFalse(stop.isEnabled());
			// A stop left from earlier must be cleared by Run, as the isStopped check below
			// expects.
			Py4jUtil.setStop(true); // left by an earlier stop
			run.notifyListeners(SWT.Selection, new Event());
			assertTrue(stop.isEnabled(), "Stop can be pressed while the code runs");
			assertTrue(run.isEnabled());
			assertFalse(Py4jUtil.isStopped(), "a new run is not stopped by the previous Stop");
			long end = System.currentTimeMillis() + 5000;
			// Run queues the script and then the finish print, so waiting for two entries lets the
			// queued run end before the next test.
			while (received.size() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(20); // the queued run ends before the next test
			}
			// Stop sets the flag the script commands check, disables itself and leaves Run
			// enabled.
			stop.notifyListeners(SWT.Selection, new Event());
			assertTrue(Py4jUtil.isStopped(), "Stop sets the flag the script commands check");
			assertFalse(stop.isEnabled());
			assertTrue(run.isEnabled());
		} finally {
			Py4jUtil.setStop(false);
			shell.dispose();
		}
	}

	@Test
	void editorRunQueuesTheTextWithJavaPrintsAsPython() throws Exception {
		// TestPy4jEditor's Run button hands the editor text to execAsync
		Py4jManager.getInstance().execAsync("for i in range(2):\n    System.out.println(i)");
		long end = System.currentTimeMillis() + 5000;
		while (received.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(List.of("for i in range(2):\n    print(i)", "print('Process finished with exit code 0')"), received);
	}
}
