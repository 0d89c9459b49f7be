/*
 * Checks the gradshim3d.nmr template shipped in the Activator resources and how SmartShim3DManager
 * uses it together with the preferences. The first two tests mirror the 1D case. In one, the Q1 or
 * Q2 template read at "/" must hold the acqupara, acquparas and procparas sets and the s2pul
 * sequence. In the other, a FID of 4096 points handed to handleHttpData must end up as procparas
 * si in the copied file. The third test swaps static plugin and context fields by reflection,
 * answers service lookups with proxies, starts a 3D shim and inspects the arguments that the
 * console proxy recorded.
 */
package com.solrotra.nmr.instrument.smartshim3d.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefManage;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** gradshim3d.nmr as the Activator copies it: the 1D experiment whose procparas si the FID handler sets. */
class GradShim3DTemplateTest {

	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { "Q1", "Q2" })
	void copiedTemplateHoldsTheSetsTheShimReads(String console) throws Exception {
		ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/" + console + "/data/gradshim3d.nmr",
				dir.getAbsolutePath(), false);
		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(new File(dir, "gradshim3d.nmr"), "/", "", false, false);
		// The expected 1 is boxed to Integer, so only an Integer value equals it.
		assertEquals(1, ws.getParameterSet("acqupara").getParameter("dimension").getSingleValue());
		assertTrue(ws.getParameterSet("acqupara").contains("gain"));
		assertTrue(ws.getParameterSet("acquparas").contains("gain"));
		assertTrue(ws.getParameterSet("procparas").contains("si"));
		assertTrue(ws.getPulseSequence(ParaStatus.ACTIVE).contains("name=\"s2pul\""));
	}

	/** A FID for the copied gradshim3d.nmr stores its point count as the file's procparas si. */
	@Test
	void fidPointCountIsWrittenToTheFile() throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir is restored in finally whatever the assertions do.
		System.setProperty("user.dir", dir.getAbsolutePath());
		try {
			File auto = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/Q1/data/gradshim3d.nmr",
					auto.getAbsolutePath(), false);
			File nmr = new File(auto, "gradshim3d.nmr");
			FidInfoParam fid = new FidInfoParam();
			fid.pointNum = 4096;
			// The call shape matches the 1D manager: file path and "/" joined by a bar, then the
			// FID info.
			SmartShim3DManager.getInstance().handleHttpData(7, nmr.getAbsolutePath() + "|/", fid);
			// Drains the display queue so that work queued on the UI thread has run before si is
			// read from disk.
			while (Display.getDefault().readAndDispatch()) {
			}
			assertEquals(4096, new WnmrIn().readParamSetInNmrFile(nmr, "/procparas", "", false).getParameter("si")
					.getSingleValue());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/** After-tuning takes its iterations and steps from the after-shimming list of the preferences. */
	@Test
	void afterTuningTakesTheAfterShimmingSettings() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getAbsolutePath());
		PreferenceStore store = new PreferenceStore();
		// This one-slot array lets the lambda store the argument array of the last
		// startMakeGrad3DMapAndShim call.
		Object[] sent = new Object[1];
		IExpCtrlInterf console = (IExpCtrlInterf) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IExpCtrlInterf.class }, (p, m, a) -> {
					if (m.getName().equals("startMakeGrad3DMapAndShim")) {
						sent[0] = a;
					}
					// Any boolean method returns true, so every check made on the console passes;
					// other methods get null.
					return m.getReturnType() == boolean.class ? true : null;
				});
		IUserPermissions permissions = (IUserPermissions) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IUserPermissions.class }, (p, m, a) -> m.getReturnType() == boolean.class ? true : null);
		ServiceReference<?> consoleRef = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		ServiceReference<?> permissionsRef = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getServiceReference":
						// The reference is chosen by the requested class name: the console name
						// gets consoleRef and any other name gets permissionsRef.
						return IExpCtrlInterf.class.getName().equals(a[0]) ? consoleRef : permissionsRef;
					case "getService":
						// The service is then chosen by the identity of the reference passed in.
						return a[0] == consoleRef ? console : permissions;
					default:
						return m.getReturnType() == boolean.class ? false : null;
					}
				});
		Field plugin = Activator.class.getDeclaredField("plugin");
		Field osgi = Activator.class.getDeclaredField("osgiContext");
		Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		// The three static fields are private, so they are opened before being read or written.
		for (Field f : new Field[] { plugin, osgi, common }) {
			f.setAccessible(true);
		}
		// The originals are kept so that finally can restore them even when an assertion fails,
		// and later tests in the JVM do not see the proxies.
		Object savedPlugin = plugin.get(null);
		Object savedOsgi = osgi.get(null);
		Object savedCommon = common.get(null);
		int savedStatus = NmrGlobal.getInstance().getSysStatus();
		String savedSolvent = NmrGlobal.getInstance().getSolvent();
		try {
			// An anonymous Activator subclass answers getPreferenceStore with a PreferenceStore
			// made without a file name, so these settings stay in memory.
			plugin.set(null, new Activator() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			});
			osgi.set(null, context);
			common.set(null, context);
			NmrGlobal.getInstance().setSysStatus(1);
			NmrGlobal.getInstance().setSolvent("D2O");
			SmartShim3DPrefManage prefs = SmartShim3DPrefManage.getInstance();
			// Each list holds space-separated entries that line up by position across coils,
			// iterations and steps.
			prefs.setBeforeShimCoils("off z1 z1_x1_y1");
			prefs.setBeforeIterations("4 4 4_4_4");
			prefs.setBeforeSteps("40 40 40_40_40");
			// z1_x1_y1 is second in the after coil list, so its after values are the second
			// entries, 5_6_7 and 10_20_30. Taking the position of z1 in that list would give 9 and
			// 25 instead.
			prefs.setAfterShimCoils("off z1_x1_y1 z1");
			prefs.setAfterIterations("4 5_6_7 9");
			prefs.setAfterSteps("40 10_20_30 25");

			// The start must report success, and the console proxy must have captured the argument
			// array by then.
			assertTrue(SmartShim3DManager.getInstance().startGradShim3D(false, true, false, "z1", "z1_x1_y1",
					"FIDArea", false, "1H"));
			Object[] args = (Object[]) sent[0];
			// Positions 13 and 15 of the recorded call hold the before and after shim settings,
			// with the flag between them at 14.
			SearchShimParam before = (SearchShimParam) args[13];
			SearchShimParam after = (SearchShimParam) args[15];
			// z1 is second in the before coil list, so the before values are the second entries, 4
			// and 40.
			assertEquals("4", before.iterations);
			assertEquals("40", before.tuneSteps);
			assertEquals(true, args[14]);
			assertEquals("z1_x1_y1", after.shimCoils);
			assertEquals("5_6_7", after.iterations);
			assertEquals("10_20_30", after.tuneSteps);
		} finally {
			plugin.set(null, savedPlugin);
			osgi.set(null, savedOsgi);
			common.set(null, savedCommon);
			NmrGlobal.getInstance().setSysStatus(savedStatus);
			NmrGlobal.getInstance().setSolvent(savedSolvent);
			System.setProperty("user.dir", userDir);
		}
	}
}
