/*
 * Drives AutoShimManager through a proxy BundleContext whose IExpCtrlInterf records each call as
 * an array of the method name followed by its arguments. Boolean console methods return the
 * accepts flag, so a test can make the console refuse commands. context() installs that context
 * before each test, and reset() clears it and the script stop flag afterwards because both live in
 * shared singletons.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.exp.AutoShimManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.method.SearchShimCommand;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** AutoShimManager against a stand-in console (IExpCtrlInterf) that records the calls it gets. */
class AutoShimConsoleTest {

	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * Read by the console proxy at call time, so changing it partway through a test affects the
	 * calls that follow.
	 */
	private boolean accepts = true;

	@BeforeEach
	void context() {
		Object console = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IExpCtrlInterf.class },
				(p, m, a) -> {
					List<Object> c = new ArrayList<>();
					c.add(m.getName());
					if (a != null) {
						c.addAll(List.of(a));
					}
					calls.add(c.toArray());
					return m.getReturnType() == boolean.class ? accepts : null;
				});
		Object ref = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServiceReference.class },
				(p, m, a) -> null);
		BundleContext ctx = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				// Only IExpCtrlInterf gets a reference, and getService hands back the console for
				// any reference.
				case "getServiceReference" -> IExpCtrlInterf.class.getName().equals(a[0]) ? ref : null;
				case "getService" -> console;
				case "ungetService" -> true;
				default -> null;
				});
		AutoShimManager.getInstance().setContext(ctx);
	}

	@AfterEach
	void reset() {
		AutoShimManager.getInstance().setContext(null);
		Py4jUtil.setStop(false);
	}

	@Test
	void searchShimIsSentToConsoleAndItsFinishReportIsRead() {
		SearchShimParam param = new SearchShimParam();
		param.shimCoils = "z1_z2";
		param.shimType = "simplex";
		AutoShimManager m = AutoShimManager.getInstance();
		assertTrue(m.controlSearchShim(param, "/auto/searchshim.nmr", "/", "CDCl3"));
		assertEquals(1, calls.size());
		Object[] c = calls.get(0);
		assertEquals("controlSearchShim", c[0]);
		// c[1] holds the first argument that AutoShimManager adds itself; the argument built from
		// "/" is not checked.
		assertEquals(0, c[1]);
		assertEquals(param, c[2]);
		assertEquals("/auto/searchshim.nmr", c[3]);
		assertEquals("CDCl3", c[5]);
		assertFalse(m.isResponsed());

		// a finish report of another experiment type is not a search-shim answer
		m.handleHttpData(21, new String[] { "1", "1", "3", "x", "true" }, null);
		// The third field decides: "3" leaves isResponsed false and "11" sets it.
		assertFalse(m.isResponsed());
		m.handleHttpData(21, new String[] { "1", "1", "11", "x", "true" }, null);
		assertTrue(m.isResponsed());
		assertTrue(m.isSearchShimFinished());
		// The fifth field drives isSearchShimFinished: "true" sets it and "no" clears it again.
		m.handleHttpData(21, new String[] { "1", "1", "11", "x", "no" }, null);
		assertFalse(m.isSearchShimFinished());

		assertTrue(m.stopSearchShim());
		// Stop is sent under the console method name stopSearShim.
		assertEquals("stopSearShim", calls.get(1)[0]);
	}

	@Test
	void refusedOrStoppedCommandsReportFailure() {
		accepts = false;
		// Control and stop both return the console's false.
		assertFalse(AutoShimManager.getInstance().controlSearchShim(new SearchShimParam(), "f", "/", "D2O"));
		assertFalse(AutoShimManager.getInstance().stopSearchShim());
		calls.clear();
		// a script stop requested beforehand starts nothing on the console
		Py4jUtil.setStop(true);
		// The stop flag set above makes simplexshim throw before any console call, which the empty
		// call list confirms.
		assertThrows(StopException.class, () -> new SearchShimCommand().simplexshim("FIDArea", "z1_z2", 15, 1));
		assertTrue(calls.isEmpty());
	}
}
