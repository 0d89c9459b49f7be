package com.solrotra.nmr.core.python.py4j;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.common.interfaces.py.IPy4jManager;
import com.solrotra.nmr.core.python.py4j.util.PyUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.osgi.framework.BundleContext;

/**
 * The Python execution service as the program starts it: Activator.start registers IPy4jManager,
 * which starts python with py4jServer.py and a py4j ClientServer on 127.0.0.1; code run through it
 * calls back into Java through spinspj; stop ends the python process.
 */
class PythonServiceTest {
	private static final List<String> printed = new CopyOnWriteArrayList<>();

	/** A python 3 on PATH that can import py4j, or null. */
	private static String pythonWithPy4j() {
		try {
			Process p = new ProcessBuilder("python3", "-c", "import sys, py4j; print(sys.executable)")
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			return p.waitFor(20, TimeUnit.SECONDS) && p.exitValue() == 0 ? out : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	@Timeout(60)
	void serviceStartsPythonAndRunsCodeThatCallsBackIntoJava() throws Exception {
		String python = pythonWithPy4j();
		assumeTrue(python != null, "skipped: no python3 with the py4j module (0.10.9.7) on this machine");

		File base = TestOsgi.programFolder();
		// the Python home layout checkPyHome asks for on Linux: <home>/bin/python3.6
		File bin = new File(base, "python/bin");
		bin.mkdirs();
		Files.createSymbolicLink(new File(bin, "python3.6").toPath(), new File(python).toPath());
		PyUtil.savePythonHome(new File(base, "python").getAbsolutePath());

		printed.clear();
		TestOsgi.services.put(ICommonCmd.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICommonCmd.class }, (p, m, a) -> {
					if (m.getName().equals("printInfo")) {
						printed.add((String) a[0]);
					}
					return null;
				}));
		BundleContext ctx = TestOsgi.context();
		Activator activator = new Activator();
		activator.start(ctx);
		try {
			runThroughService();
		} finally {
			activator.stop(ctx);
		}
		long end = System.currentTimeMillis() + 5000;
		while (ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse(ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive), "python process ended");
	}

	private void runThroughService() throws Exception {
		IPy4jManager manager = (IPy4jManager) TestOsgi.services.get(IPy4jManager.class.getName());
		assertNotNull(manager, "IPy4jManager registered for a valid Python home");
		// the manager takes the executor once the server's start has run its first code: until then
		// checkSyntax answers null
		long end = System.currentTimeMillis() + 30000;
		Map<String, Object> syntax = null;
		while ((syntax = manager.checkSyntax("a = 1\nb = (\n")) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotNull(syntax, "python reported its port and the gateway is up");
		assertEquals(2, ((Number) syntax.get("lineno")).intValue(), "a syntax error comes back with its line");

		assertTrue(manager.execSync("x = 1 + 2\nspinspj.printInfo('sum=%d' % x)\n"));
		assertEquals(List.of("sum=3"), printed);
		assertFalse(manager.execSync("a = 1\nb = undefined_name\n"), "a python error fails the run");
	}
}
