/*
 * Starts this part with an extension registry holding the algorithm point, the guide point and
 * this part's plugin.xml, and with a proxy BundleContext that serves only the algorithm factory.
 * The tests build a 1D FID of one decaying complex exponential and run the windowed FT chain of
 * FTCompositeProcess on it. They check the zero-filled length, the peak index, the recorded status
 * parameters and the untouched FID, and compare an exponential window with none. Other tests check
 * the linear-prediction warning texts and their Chinese forms. The last one checks that the
 * Fourier transform guide step is FFTHandler and returns when no workspace is active.
 */
package com.solrotra.nmr.process.ft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;
import com.solrotra.nmr.process.ft.handlers.FFTHandler;
import com.solrotra.nmr.process.ft.others.Messages;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: an extension registry with 087's (algorithm point), 053's
 * (guide point) and this part's plugin.xml, and the started Activator with 005's algorithm
 * factory registered as the only service.
 */
class FtTest {

	/**
	 * N is the FID length, and F is the test frequency in cycles per N points, which is also its
	 * bin in an N-point transform.
	 */
	private static final int N = 256;
	private static final int F = 20;

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Contributor ids are the owning bundles' ids, so each extension binds to its point.
		add(registry, pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, pluginXml(GuideProcessManager.class), "com.solrotra.nmr.guide", token);
		add(registry, FtTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		ServiceReference<?> ref = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "getServiceReference" -> IAlgorithmFactory.class.getName().equals(a[0]) ? ref : null;
		case "getService" -> a[0] == ref ? factory : null;
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// Started last, so it finds the registry and the factory service.
		new Activator().start(context);
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(FtTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Takes name and value pairs. Integer becomes ParameterInt, Double becomes ParameterDouble,
	 * and anything else is cast to String. An odd count runs past the array end, and a value of
	 * another type fails the cast. A literal 0 gives an int parameter, while 0.0 gives a double.
	 */
	private static ParameterSet set(String name, Object... nameValue) {
		ParameterSet set = new ParameterSet(name);
		for (int i = 0; i < nameValue.length; i += 2) {
			String n = (String) nameValue[i];
			Object v = nameValue[i + 1];
			set.addParameter(v instanceof Integer ? new ParameterInt(n, (Integer) v, null, null, null)
					: v instanceof Double ? new ParameterDouble(n, (Double) v, null, null, null)
							: new ParameterString(n, (String) v, null, null, null));
		}
		return set;
	}

	/** A 1D FID of N points: one decaying complex exponential at bin F; processing asks si = 2N. */
	private static WorkSpace fid1D(String wdw) throws Exception {
		// The same pairs fill both procpara and procparas; si = 512 asks for zero filling to twice
		// the FID length.
		Object[] proc = { "si", 2 * N, "wdw", wdw, "lb", 1.0, "gf", 0.0, "gfs", 0.0, "sb", 0.0, "sbs", 0.0,
				"fcor", 0.5, "sfidp", 0, "reverse", "false", "specstyle", "phased", "zph", 0.0, "fph", 0.0 };
		WorkSpace ws = new WorkSpace("exp", set("acqupara"), set("acquparas", "dimension", 1, "np", N, "acqtime", 0.5),
				set("procpara", proc), set("procparas", proc));
		float[] re = new float[N];
		float[] im = new float[N];
		for (int t = 0; t < N; t++) {
			// Amplitude falls by a factor of e every 60 points, which gives the line a finite
			// width.
			double decay = Math.exp(-t / 60.0);
			// cos and sin with the same phase form a positive-frequency exponential at F cycles
			// per N points.
			re[t] = (float) (Math.cos(2 * Math.PI * F * t / N) * decay);
			im[t] = (float) (Math.sin(2 * Math.PI * F * t / N) * decay);
		}
		ws.addNmrData(new FidData("fid", Dimension.DIM_1, List.of(new Trace(re, im))));
		return ws;
	}

	/**
	 * Returns the first index of the largest value, so ties keep the earlier index.
	 */
	private static int argMax(float[] a) {
		int k = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] > a[k]) {
				k = i;
			}
		}
		return k;
	}

	@Test
	void windowedFtChainOfThisPartsStepsPutsThePeakAtItsFrequency() throws Exception {
		WorkSpace ws = fid1D("exponential");
		FTCompositeProcess chain = new FTCompositeProcess(ws);
		// WFT_NAME selects the windowed FT sequence of steps.
		chain.setExeAlgNames(FTCompositeProcess.WFT_NAME);

		AbstractFidSpectrumData spec = chain.executeFor1Dim(DimensionType.D1);

		assertInstanceOf(SpectrumData.class, spec);
		float[] re = spec.getTrace(0).getRealData();
		// zero filled to si = 2N; fftshift puts frequency 0 in the middle, the peak at N + 2F
		assertEquals(2 * N, re.length);
		// After filling to 512 points, bin F becomes bin 2F = 40, and the shift puts zero
		// frequency at index 256, so the peak sits at 296.
		assertEquals(N + 2 * F, argMax(re));
		ParameterSet status = ws.getParameterSet("procparas");
		// The status set must record the window that was applied and the fcor value.
		assertEquals("exponential", status.getParameter("wdw").getStringValue());
		assertEquals(0.5, status.getParameter("fcor").getDoubleValue(), 1e-6);
		// the workspace FID itself is left alone
		assertEquals(N, ws.getFidData().getTrace(0).getRealData().length);
	}

	@Test
	void exponentialWindowBroadensTheLine() throws Exception {
		// Each call builds a fresh workspace, so the two runs share no state.
		float[] plain = ft(fid1D("no"));
		float[] windowed = ft(fid1D("exponential"));
		assertTrue(windowed[N + 2 * F] < plain[N + 2 * F]);
		// Six bins from the peak (index 302) the windowed line keeps a larger share of its height,
		// which shows a broader line.
		assertTrue(windowed[N + 2 * F + 6] / windowed[N + 2 * F] > plain[N + 2 * F + 6] / plain[N + 2 * F]);
	}

	private static float[] ft(WorkSpace ws) throws Exception {
		FTCompositeProcess chain = new FTCompositeProcess(ws);
		chain.setExeAlgNames(FTCompositeProcess.WFT_NAME);
		return chain.executeFor1Dim(DimensionType.D1).getTrace(0).getRealData();
	}

	@Test
	void linearPredictionRefusalsOfTheWindowFunctionViewNameTheirRule() {
		// The view joins its refusals into one warning, each bound to the dimension suffix ("1": F1).
		assertEquals("Linear prediction: effstart1 must be less than effend1.\n"
				+ "Linear prediction: lpend1 must be greater than lpstart1.\n",
				NLS.bind(Messages.LPProcess_0, "1") + NLS.bind(Messages.LPProcess_9, "1"));
		// Loads the Chinese messages the same way the program resolves them for
		// Locale.SIMPLIFIED_CHINESE.
		ResourceBundle zh = ResourceBundle.getBundle("com.solrotra.nmr.process.ft.others.messages", Locale.SIMPLIFIED_CHINESE);
		for (String key : List.of("ApodizationProcess_0", "LPProcess_0", "LPProcess_7", "LPProcess_8", "LPProcess_9",
				"LPProcess_10", "LPProcess_11", "LPProcess_12")) {
			// The pattern is digits, a full-width colon, then a bare {0}. Each listed Chinese
			// message must carry more text than a number and its placeholder.
			assertFalse(zh.getString(key).matches("\\d+\uff1a\\{0\\}"), key);
		}
	}

	@Test
	void fourierTransformGuideStepIsTheFtHandlerAndNeedsActiveData() {
		// Looked up by the exact key under which the guide map holds the step.
		Object step = GuideProcessManager.getInstance().getDPGuideMap().get("Fourier Transeform");
		assertInstanceOf(FFTHandler.class, step);
		// Precondition for the call below: with no active workspace, the handler is expected to
		// return without error.
		assertNull(NmrDataCenter.getInstance().getActiveWorkSpace());
		// no active data set: the step stops before touching the UI
		((FFTHandler) step).execute();
	}
}
