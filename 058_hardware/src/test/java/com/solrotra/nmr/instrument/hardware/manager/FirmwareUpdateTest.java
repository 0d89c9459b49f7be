/*
 * Checks firmware burning from end to end. Each test builds a BundleContext from dynamic proxies,
 * starts the Activator with it and drives the HardwareManager singleton, which reads a bin file
 * and sends its bytes through the IExpCtrlInterf proxy. The console proxy logs every invocation's
 * method name and arguments into calls, and the context logs every ungetService into released, so
 * a test can check both what was sent and that the service was given back. consoleAccepts and
 * serviceRegistered change the proxies' answers between calls. tearDown stops the Activator and
 * sets the manager's context to null so the singleton carries nothing into the next test.
 */
package com.solrotra.nmr.instrument.hardware.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.instrument.hardware.Activator;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Firmware burning as the bundle runs it: the Activator hands its context to HardwareManager,
 * which reads the chosen bin file and sends it to the console through the IExpCtrlInterf
 * service (here a stand-in that records the calls).
 */
class FirmwareUpdateTest {

	@TempDir
	Path dir;
	/**
	 * One Object[] per console call: index 0 holds the method name and the rest hold its arguments
	 * in order.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	private final List<String> released = new ArrayList<>();
	/**
	 * The console proxy returns this from every boolean method; a test sets it to false to make
	 * the console refuse.
	 */
	private boolean consoleAccepts = true;
	/**
	 * When false, the context returns no reference for IExpCtrlInterf, as if no such service were
	 * registered.
	 */
	private boolean serviceRegistered = true;
	private final Activator activator = new Activator();

	@AfterEach
	void tearDown() throws Exception {
		activator.stop(context());
		// HardwareManager is a singleton, so its context must be cleared here or the next test
		// would still reach this context.
		HardwareManager.getInstance().setContext(null);
	}

	@Test
	void chosenBinFileIsSentToSelectedHardware() throws Exception {
		activator.start(context());
		// The content varies byte by byte, so a wrong length or order fails assertArrayEquals; for
		// example i = 40 gives 280, which is stored as the byte 24.
		byte[] image = new byte[3000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		Path bin = Files.write(dir.resolve("shim.bin"), image);
		HardwareManager manager = HardwareManager.getInstance();

		byte[] read = manager.readBinFile(bin.toFile());
		assertTrue(manager.updateHWFirmware(HardwareConst.getHardwareNo("Shim"), read));
		// The info string is split on underscores into three integers, which the test expects to
		// reach the console as 1, 3 and 1.
		String[] q2 = HardwareConst.getHardwareInfo4Q2("Shim_TX").split("_");
		assertTrue(manager.updateHWFirmware4Q2(Integer.parseInt(q2[0]), Integer.parseInt(q2[1]),
				Integer.parseInt(q2[2]), read));

		// Both updates reach the console, the second under the name upgradeHWFirmware4Q2, and each
		// one ends with one ungetService, so released holds two entries.
		assertEquals(2, calls.size());
		assertEquals("updateHWFirmware", calls.get(0)[0]);
		assertEquals(3, calls.get(0)[1]);
		assertArrayEquals(image, (byte[]) calls.get(0)[2]);
		assertEquals("upgradeHWFirmware4Q2", calls.get(1)[0]);
		assertEquals(List.of(1, 3, 1), List.of(calls.get(1)[1], calls.get(1)[2], calls.get(1)[3]));
		assertArrayEquals(image, (byte[]) calls.get(1)[4]);
		assertEquals(2, released.size());
	}

	@Test
	void missingBinFileGivesNoData() {
		// A missing file yields null rather than an exception, and this works with no context set.
		assertNull(HardwareManager.getInstance().readBinFile(dir.resolve("none.bin").toFile()));
	}

	@Test
	void consoleRefusingUpgradeIsReportedAndServiceReleased() throws Exception {
		activator.start(context());
		// This is set after start, so only the upgrade call sees false; the console is still
		// called once and the service is still released once.
		consoleAccepts = false;

		assertFalse(HardwareManager.getInstance().updateHWFirmware(4, new byte[] {1, 2}));
		assertEquals(1, calls.size());
		assertEquals(1, released.size());
	}

	@Test
	void withoutConsoleServiceOrContextNothingIsSent() throws Exception {
		// The first attempt runs before start, with no context, and the second runs with a context
		// that has no console reference; both are refused before anything is sent.
		assertFalse(HardwareManager.getInstance().updateHWFirmware(4, new byte[] {1}));
		serviceRegistered = false;
		activator.start(context());
		assertFalse(HardwareManager.getInstance().updateHWFirmware(4, new byte[] {1}));
		assertTrue(calls.isEmpty());
	}

	private BundleContext context() {
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExpCtrlInterf.class}, (p, m, a) -> {
					// a is null for methods without arguments, so the record then holds only the
					// name.
					Object[] call = new Object[a == null ? 1 : a.length + 1];
					call[0] = m.getName();
					if (a != null) {
						System.arraycopy(a, 0, call, 1, a.length);
					}
					calls.add(call);
					return m.getReturnType() == boolean.class ? consoleAccepts : null;
				});
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServiceReference.class}, (p, m, a) -> null);
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, (p, m, a) -> {
					switch (m.getName()) {
					case "getServiceReference":
						// The reference is returned only for the IExpCtrlInterf class name while
						// serviceRegistered is true; getService ignores the reference and always
						// returns the console proxy.
						return serviceRegistered && IExpCtrlInterf.class.getName().equals(a[0]) ? ref : null;
					case "getService":
						return console;
					case "ungetService":
						released.add("unget");
						return true;
					default:
						// Every other boolean method answers false and every other method returns
						// null.
						return m.getReturnType() == boolean.class ? false : null;
					}
				});
	}
}
