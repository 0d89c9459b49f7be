/*
 * Exercises the deep-learning bundle: activator start-up, how the manager reacts to the peer's
 * replies, start and stop of the Python process, the schedule utilities, the mask dialog and the
 * echo-antiecho row transform. The tests share the DeepLearningManager singleton and the user.dir
 * property. Both are reset before each test, and user.dir is restored after it. Tests that need
 * Linux or a display skip themselves through assumptions instead of failing.
 */
package com.solrotra.nmr.process.deplearning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IDeepLearningService;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.process.deplearning.service.DeepLearningService;
import com.solrotra.nmr.process.deplearning.ui.DeepLearnDialog;
import com.solrotra.nmr.process.deplearning.util.PointBean;
import com.solrotra.nmr.process.deplearning.util.Reconstruct;
import com.solrotra.nmr.process.deplearning.util.ScheduleUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

/**
 * Any test method that runs longer than 30 seconds fails.
 */
@Timeout(30)
class DeepLearningTest {

	/**
	 * JUnit creates a new temporary directory for each test, so files never carry over from one
	 * test to the next.
	 */
	@TempDir
	Path dir;
	private String userDir;

	@BeforeEach
	void base() {
		userDir = System.getProperty("user.dir");
		// The manager's flags are reset because the singleton keeps its state across tests. An
		// environment flag of -1 is also the state reached after a bindError reply.
		System.setProperty("user.dir", dir.toString()); // SystemPathManager's base path
		DeepLearningManager.getInstance().setDeepLearningEnvFlag(-1);
		DeepLearningManager.getInstance().setResStatus(0);
	}

	@AfterEach
	void restore() {
		System.setProperty("user.dir", userDir);
	}

	/** Job: reconstruction handler flow — the peer's replies (046 fires them as nusOver) drive the manager. */
	@Test
	void activatorRegistersServiceAndFollowsPeerReplies() throws Exception {
		Object[] registered = new Object[1];
		// The proxy answers every BundleContext call with null. It records only the second
		// argument of registerService, which is the service object.
		BundleContext ctx = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					if (m.getName().equals("registerService")) {
						registered[0] = a[1];
					}
					return null;
				});
		Activator activator = new Activator();
		activator.start(ctx);
		try {
			assertInstanceOf(IDeepLearningService.class, registered[0]);
			// Starting the activator creates the model directory tree under the temporary base
			// path.
			assertTrue(new File(dir.toFile(), "system/data/nus/script/Model/Weight_DLNMR/TPPI").isDirectory());

			// The replies drive the manager step by step: LoadingProgress sets the flag to 1,
			// LoadingOver to 2, supportError sets the result status to 1, and bindError sets the
			// flag back to -1.
			NmrListeners.getInstance().fireNusOver("nus_dl|LoadingProgress|50");
			assertEquals(1, DeepLearningManager.getInstance().getDeepLearningEnvFlag());
			NmrListeners.getInstance().fireNusOver("nus_dl|LoadingOver");
			assertEquals(2, DeepLearningManager.getInstance().getDeepLearningEnvFlag());
			NmrListeners.getInstance().fireNusOver("nus_dl|supportError|SR70");
			assertEquals(1, DeepLearningManager.getInstance().getResStatus());
			NmrListeners.getInstance().fireNusOver("nus_dl|bindError");
			assertEquals(-1, DeepLearningManager.getInstance().getDeepLearningEnvFlag());
		} finally {
			// The activator is stopped even when an assertion fails, so its listeners do not leak
			// into other tests.
			activator.stop(ctx);
		}
	}

	/** Job: reconstruction service — starts the python script from pyconfig.ini's PythonHome, once. */
	@Test
	void serviceStartsScriptOnceAndStops() throws Exception {
		// The interpreter is written as a shell script, so the test runs only where /bin/sh can
		// run it.
		assumeTrue(System.getProperty("os.name").startsWith("Linux"));
		File global = new File(dir.toFile(), "system/global");
		global.mkdirs();
		File home = new File(dir.toFile(), "py");
		File python = new File(home, "bin/python3");
		python.getParentFile().mkdirs();
		// stand-in interpreter: records its argument in the working directory and waits on stdin
		Files.writeString(python.toPath(), "#!/bin/sh\necho \"$1\" > started\nread line\n");
		python.setExecutable(true);
		// The service finds its interpreter at PythonHome/bin/python3, with PythonHome taken from
		// this file.
		Files.writeString(new File(global, "pyconfig.ini").toPath(), "PythonHome=" + home.getAbsolutePath() + "\n");
		File script = new File(dir.toFile(), "system/data/nus/script");
		script.mkdirs();

		DeepLearningService service = new DeepLearningService();
		assertEquals(0, service.startDeepLearningEnv());
		Process process = DeepLearningManager.getInstance().getDeepLeatningProcess();
		File started = new File(script, "started");
		// The file is polled up to 50 times at 100 ms intervals, 5 seconds in all, until the
		// script has written it. The script runs in the script directory.
		for (int i = 0; i < 50 && !(started.exists() && started.length() > 0); i++) {
			Thread.sleep(100);
		}
		assertEquals(new File(script, "main.py").getAbsolutePath(), Files.readString(started.toPath()).trim());
		// A second start while the process is alive returns 0 and keeps the same Process object.
		assertEquals(0, service.startDeepLearningEnv()); // already started: no second process
		assertTrue(process == DeepLearningManager.getInstance().getDeepLeatningProcess());

		service.stopDeepLearningEnv();
		// Without stop, the script keeps blocking on read, so waitFor would time out.
		assertTrue(process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	void serviceStartsScriptAgainAfterStop() throws Exception {
		assumeTrue(System.getProperty("os.name").startsWith("Linux"));
		File python = new File(dir.toFile(), "py/bin/python3");
		python.getParentFile().mkdirs();
		// This script only waits; the test checks the process objects, not a started file.
		Files.writeString(python.toPath(), "#!/bin/sh\nread line\n");
		python.setExecutable(true);
		new File(dir.toFile(), "system/global").mkdirs();
		Files.writeString(dir.resolve("system/global/pyconfig.ini"), "PythonHome=" + dir.resolve("py") + "\n");
		new File(dir.toFile(), "system/data/nus/script").mkdirs();

		DeepLearningService service = new DeepLearningService();
		assertEquals(0, service.startDeepLearningEnv());
		Process first = DeepLearningManager.getInstance().getDeepLeatningProcess();
		service.stopDeepLearningEnv();
		assertTrue(first.waitFor(5, java.util.concurrent.TimeUnit.SECONDS));

		assertEquals(0, service.startDeepLearningEnv());
		Process second = DeepLearningManager.getInstance().getDeepLeatningProcess();
		assertTrue(second != first && second.isAlive());
		service.stopDeepLearningEnv();
	}

	/** NusUtil (098) asks for a 2D-data schedule as one row of np1 increments; 1% is a rate the user can enter. */
	@Test
	void poissonScheduleAtOnePercentEnds() {
		// assertTimeoutPreemptively runs the call in another thread and aborts it after 10
		// seconds. At 1% of 64 increments, exactly one point is expected.
		int[][] mask = assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
				() -> ScheduleUtil.PoissonSampling_2D(1, 64, 0.01));
		assertEquals(1, java.util.Arrays.stream(mask[0]).sum());
	}

	@Test
	void reconstructOfMissingFileFails() {
		// A data file that does not exist makes startToReconstruct return false.
		assertFalse(new DeepLearningService().startToReconstruct(new File(dir.toFile(), "none.nmr").getPath(), 1));
	}

	/** Job: NUS mask export dialog — builds on a display; its 3D mask comes from random_2d. */
	@Test
	void maskDialogOpensAndRandomMaskIsDistinctAndSorted() {
		// 40 points out of an 8×8 grid of 64 must all be distinct and strictly ordered by x, then
		// by y.
		List<PointBean> pts = ScheduleUtil.random_2d(40, 8, 8);
		assertEquals(40, new HashSet<>(pts).size());
		for (int i = 1; i < pts.size(); i++) {
			PointBean a = pts.get(i - 1), b = pts.get(i);
			assertTrue(a.x < b.x || (a.x == b.x && a.y < b.y));
		}

		assumeTrue(System.getenv("DISPLAY") != null);
		Display display;
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			// When SWT cannot open a display, the test is skipped instead of failing.
			assumeTrue(false, "no display");
			return;
		}
		Shell shell = new Shell(display, SWT.NONE);
		try {
			DeepLearnDialog dialog = new DeepLearnDialog(shell);
			// With a non-blocking open, the test can check visibility and close the dialog itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertTrue(dialog.getShell().isVisible());
			assertTrue(dialog.close());
		} finally {
			shell.dispose();
		}
	}

	/** Echo-antiecho rows sent to the peer are mixed; NusRecon's inverse must restore them. */
	@Test
	void inverseTransformRestoresMixedRows() {
		// This data traces through positiveTransform to -6 at [0][0][0]; after inverseTransform,
		// the original values 1, 6, 3 and 8 must be back at the checked positions.
		float[][][] data = { { { 1, 5 }, { 2, 6 } }, { { 3, 7 }, { 4, 8 } } };
		Reconstruct.positiveTransform(data);
		assertEquals(-6f, data[0][0][0]);
		Reconstruct.inverseTransform(data);
		assertEquals(1f, data[0][0][0]);
		assertEquals(6f, data[0][1][1]);
		assertEquals(3f, data[1][0][0]);
		assertEquals(8f, data[1][1][1]);
	}
}
