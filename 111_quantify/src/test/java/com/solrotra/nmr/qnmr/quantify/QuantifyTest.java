/*
 * Runs the quantify jobs against one in-memory 1D data set, which is registered as active in
 * NmrDataCenter once before all tests, with user.dir pointed at a temporary folder for the whole
 * run. Service look-ups go through the static context field of an Activator, replaced by
 * reflection with a proxy context that returns one service; that service records each call as its
 * method name followed by its argument list. Report arithmetic is checked through CalculateUtils,
 * while the CCF dialog and the handlers are driven directly. Tests that need SWT are skipped when
 * no X display is set.
 */
package com.solrotra.nmr.qnmr.quantify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.qnmr.quantify.dialog.ExternalSettingDialog;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;
import com.solrotra.nmr.qnmr.quantify.entity.SingleSampleParam;
import com.solrotra.nmr.qnmr.quantify.handlers.ExternalAnalyzeHandler;
import com.solrotra.nmr.qnmr.quantify.handlers.InternalAnalyzeHandler;
import com.solrotra.nmr.qnmr.quantify.handlers.SetUpExpHandler;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;
import com.solrotra.nmr.qnmr.quantify.utils.CalculateUtils;
import com.solrotra.nmr.qnmr.quantify.utils.IOUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** The qNMR jobs on an active 1D data set (ns 16, gain 0); the data directory is a temporary folder. */
class QuantifyTest {

	@TempDir
	static File dir;
	private static String userDir;

	@BeforeAll
	static void activeSpectrum() throws Exception {
		userDir = System.getProperty("user.dir");
		// This is set before any path is resolved; restore puts the old value back after the last
		// test.
		System.setProperty("user.dir", dir.getAbsolutePath()); // SystemPathManager's base path
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqus.addParameter(new ParameterInt("ns", 16, null, null, null));
		acqus.addParameter(new ParameterDouble("gain", 0.0, null, null, null));
		acqus.addParameter(new ParameterString("pulseseq", "zg30", null, null, null));
		// The ns 16, gain 0 and pulseseq zg30 given here are the values the external report and
		// the saved CCF entry take from the active data.
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), acqus, new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		ws.addNmrData(new SpectrumData("spec", CommonStruct.Dimension.DIM_1,
				Arrays.asList(new Trace(new float[4], new float[4]))));
		NmrDataID id = new NmrDataID(new File(dir, "q.nmr").getPath(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		// The active set lives in a singleton, so every test in the class sees this same data.
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
	}

	@AfterAll
	static void restore() {
		System.setProperty("user.dir", userDir);
	}

	/** A BundleContext offering one service, recording the calls made on it. */
	@SuppressWarnings("unchecked")
	private static <T> BundleContext context(Class<T> type, List<String> calls) {
		// Every method of the reference returns null. The context built below hands out the
		// service no matter which reference it is given.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(type.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		T service = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			calls.add(m.getName() + Arrays.toString(a));
			// Boolean methods answer true, so a permission check passes and the handler goes on;
			// every other method returns null.
			return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
		});
		return (BundleContext) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> service;
				case "ungetService" -> true;
				default -> null;
				});
	}

	/**
	 * The replaced context stays in place for later tests, because the field is static.
	 */
	private static void setContext(Class<?> activator, BundleContext context) throws Exception {
		Field f = activator.getDeclaredField("context");
		f.setAccessible(true);
		f.set(null, context);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static void call(Object o, String name) throws Exception {
		// Only a no-argument method declared on the object's own class is found. An exception it
		// throws arrives wrapped in InvocationTargetException.
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(o);
	}

	/**
	 * Purity is fixed at 100. hPerArea gives the H count for each integral area in order; the
	 * tests use 0 for an area that is not the sample's own.
	 */
	private static SingleSampleParam sample(String name, float mw, float cw, Integer... hPerArea) {
		SingleSampleParam p = new SingleSampleParam();
		p.setSampleName(name);
		p.setMoleWeight(mw);
		p.setCompWeight(cw);
		p.setPurity(100);
		p.sethNumOfEveryArea(new ArrayList<>(Arrays.asList(hPerArea)));
		return p;
	}

	@Test
	void analyzeHandlersAskForTheirOwnPermission() throws Exception {
		// An assumption skips the test rather than failing it.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		List<String> asked = new ArrayList<>();
		// The permission service is looked up through the common bundle's Activator, not the
		// quantify one.
		setContext(com.solrotra.nmr.common.Activator.class, context(IUserPermissions.class, asked));
		new InternalAnalyzeHandler().execute(new ExecutionEvent());
		new ExternalAnalyzeHandler().execute(new ExecutionEvent());
		// The strings come from the recording proxy as method name plus Arrays.toString of the
		// arguments, and their order shows the internal handler asked first.
		assertEquals(List.of("hasPermissions[qNMR (Internal)]", "hasPermissions[qNMR (External)]"), asked);
	}

	@Test
	void internalAndExternalStandardReports() {
		// standard: 200 over 2 H, MW 100; sample: 300 over 3 H, MW 50 -> equal moles, mass 2:1
		List<QnmrIntegralData> areas = List.of(new QnmrIntegralData(1, 2f, 1f, 200, 1, 0),
				new QnmrIntegralData(2, 4f, 3f, 300, 1, 0));
		List<SingleSampleParam> samples = List.of(sample("std", 100, 10, 2, 0), sample("x", 50, 10, 0, 3));
		// The report method sits on a shared singleton, so it is set again before each call that
		// depends on it.
		QuantifyParamsManager.getInstance().setReportMethod(7);
		List<ReportParam> relative = CalculateUtils.generateInternalReports(samples, areas);
		// Mole amounts per H are 200/2 = 100 and 300/3 = 100; masses are 100·100 and 100·50, so
		// the standard's share is 10000/15000 = 66.667 %.
		assertEquals(66.667f, relative.get(0).getMassValue(), 1e-3);
		assertEquals(50f, relative.get(1).getMoleValue(), 1e-3);
		QuantifyParamsManager.getInstance().setReportMethod(8);
		// With equal moles and half the molar mass, x weighs 10·50/100 = 5 of its weighed 10,
		// which is 50 %.
		assertEquals(50f, CalculateUtils.generateInternalReports(samples, areas).get(1).getAssayValue(), 1e-3);

		// external: ccf 0.5 measured at ns 32 / gain 20 against this data's ns 16 / gain 0 -> x 2 x 10
		List<ReportParam> ext = CalculateUtils.generateExternalReports(List.of(sample("x", 0, 0, 2, 3)), areas,
				new CCFParam("lib", 0.5, 32, 20, "zg30", 30));
		// Both areas give 100 per H (200/2 and 300/3), so the result is 100·0.5·2·10 = 1000, and
		// the two equal values give an SD of 0.00.
		assertEquals(100 * 0.5 * 2 * 10, ext.get(0).getMoleValue(), 1e-3);
		assertEquals("0.00", ext.get(0).getSd());
	}

	@Test
	void ccfSettingsDialogCalculatesAndSavesTheLibrary() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// summed integral 400 over 8 H at 10 mM -> ccf = 10 / (400 / 8) = 0.2
		ExternalSettingDialog dialog = new ExternalSettingDialog(new Shell(Display.getDefault()), 400);
		// Without blocking, open returns at once and the test can drive the widgets while the
		// dialog is showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		QuantifyTest.<Text>field(dialog, "moleText").setText("10");
		QuantifyTest.<Spinner>field(dialog, "hsSpinner").setSelection(8);
		// calculateCCf is private and is called directly here, instead of through a widget event.
		call(dialog, "calculateCCf");
		assertEquals("0.2", QuantifyTest.<Text>field(dialog, "ccfText").getText());
		QuantifyTest.<Text>field(dialog, "nameText").setText("std10");
		// notifyListeners runs the button's Selection listeners as a click would, adding the entry
		// typed in nameText.
		QuantifyTest.<Button>field(dialog, "addBtn").notifyListeners(SWT.Selection, new Event());
		// okPressed writes the library, which IOUtil then reads back from under the temporary
		// user.dir.
		call(dialog, "okPressed");
		List<CCFParam> read = IOUtil.readCCFParamList();
		assertEquals(1, read.size());
		assertEquals("std10", read.get(0).getName());
		assertEquals(0.2, read.get(0).getCcf(), 1e-12);
		assertEquals(16, read.get(0).getNs()); // taken from the active data
		assertEquals("zg30", read.get(0).getPulseseq());
	}

	@Test
	void setUpExperimentOpensTheWizardOnTheQprotonTemplate() throws Exception {
		List<String> calls = new ArrayList<>();
		// This goes through the quantify bundle's own Activator context. No display check is made
		// here.
		setContext(Activator.class, context(IExpCreate.class, calls));
		new SetUpExpHandler().execute(new ExecutionEvent());
		// The recorded string shows the wizard was opened with a null first argument and the
		// Qproton template.
		assertTrue(calls.contains("openNewExpWizard[null, Qproton]"), calls.toString());
	}
}
