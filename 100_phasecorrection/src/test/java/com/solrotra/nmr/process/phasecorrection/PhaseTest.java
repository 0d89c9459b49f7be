/*
 * Tests the phase correction plugin against a hand-built Eclipse extension registry and a fake
 * OSGi BundleContext made of dynamic proxies. start runs once before every test: it loads several
 * plugin.xml files into one registry, makes that registry the default, and starts the FT and phase
 * activators with the fake context. Each registerService call on that context is recorded in
 * registered, which the service test reads back. The phase tests build a synthetic one-line FID
 * with a known phase error, transform it with FTCompositeProcess and measure the angle of the
 * strongest spectrum point.
 */
package com.solrotra.nmr.process.phasecorrection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.interfaces.IAutoPhaseCorrection;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;
import com.solrotra.nmr.process.phasecorrection.algorithm.AutoPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.algorithm.JsPhaseCommand;
import com.solrotra.nmr.process.phasecorrection.handlers.ManualPhaseHandler;
import com.solrotra.nmr.process.phasecorrection.py.PyPhaseCommand;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: an extension registry with 087's and 053's points and this
 * part's plugin.xml, and the started Activator with 005's algorithm factory as the only service.
 */
class PhaseTest {

	/**
	 * Number of complex points in each synthetic FID; it is also the acquired np, and the
	 * processed si is set to twice this.
	 */
	private static final int N = 256;
	/**
	 * The test signal completes F full turns over the N points.
	 */
	private static final int F = 20;
	/**
	 * Filled by the fake context's registerService, keyed by the service class; a second
	 * registration under the same class replaces the first.
	 */
	private static final Map<Class<?>, Object> registered = new HashMap<>();
	/**
	 * Built once in start and then handed out as the default registry, so code that reads
	 * extensions through RegistryFactory sees the same contributions as the tests.
	 */
	private static IExtensionRegistry registry;

	@BeforeAll
	static void start() throws Exception {
		// The same token is passed to createRegistry and to every addContribution; the registry
		// accepts a contribution only with a matching key.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		add(pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(pluginXml(GuideProcessManager.class), "com.solrotra.nmr.guide", token);
		add(pluginXml(com.solrotra.nmr.process.ft.Activator.class), "com.solrotra.nmr.process.ft", token);
		add(pluginXml(org.eclipse.ease.modules.ModuleDefinition.class), "org.eclipse.ease", token);
		add(PhaseTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// From here on, RegistryFactory.getRegistry() returns this registry to the providers and
		// managers under test.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		// A bare identity object that ties getServiceReference to getService; every method on it
		// returns null.
		ServiceReference<?> ref = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);
		// Any bundle method other than getSymbolicName returns null, so a call to one with a
		// primitive return type would fail on unboxing.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// Only the algorithm factory can be looked up; getService matches the reference by
		// identity, so any other reference gets null.
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "getServiceReference" -> IAlgorithmFactory.class.getName().equals(a[0]) ? ref : null;
		case "getService" -> a[0] == ref ? factory : null;
		// ungetService returns a boolean, so the handler must answer true here rather than null.
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		case "registerService" -> {
			// Only the registerService form that takes a Class works here; the String forms would
			// fail this cast.
			registered.put((Class<?>) a[0], a[1]);
			yield null;
		}
		default -> null;
		});
		// the js module load goes through 024's context; with no script engine it is skipped
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);
		// no pulse sequence service: the peak type of the auto phase fit stays 0
		java.lang.reflect.Field ps = com.solrotra.nmr.pulseseq.Activator.class.getDeclaredField("psContext");
		ps.setAccessible(true);
		ps.set(null, context);
		// Both activators get the same fake context; the FT one is started first.
		new com.solrotra.nmr.process.ft.Activator().start(context);
		new Activator().start(context);
	}

	/**
	 * Finds plugin.xml at the root of the code source that holds the class: inside a jar through a
	 * jar: URL, otherwise resolved against the classes directory, for example file:/x/classes/
	 * becomes file:/x/classes/plugin.xml.
	 */
	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	/**
	 * Adds the file as a non-persistent contribution named by its URL, with no translation bundle;
	 * the stream is closed even if parsing fails.
	 */
	private static void add(URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(PhaseTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Reads alternating name and value pairs: Integer makes a ParameterInt, Double a
	 * ParameterDouble, and anything else is cast to String, so "false" stays a string. For example
	 * ("np", 256, "acqtime", 0.5) gives one int and one double parameter, and an odd-length list
	 * runs past the array end.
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

	/** A 1D FID of N points: one decaying complex exponential at bin F, its phase off by phase degrees. */
	private static WorkSpace fid1D(double phase, double zph, double fph) throws Exception {
		// The same array fills procpara and procparas, so the two start out equal; si is 512 here.
		Object[] proc = { "si", 2 * N, "wdw", "no", "lb", 0.0, "gf", 0.0, "gfs", 0.0, "sb", 0.0, "sbs", 0.0,
				"fcor", 0.5, "sfidp", 0, "reverse", "false", "specstyle", "phased", "zph", zph, "fph", fph };
		WorkSpace ws = new WorkSpace("exp", set("acqupara"), set("acquparas", "dimension", 1, "np", N, "acqtime", 0.5),
				set("procpara", proc), set("procparas", proc));
		float[] re = new float[N];
		float[] im = new float[N];
		double p = Math.toRadians(phase);
		for (int t = 0; t < N; t++) {
			// The decay is e^(-t/60): about 0.37 at t = 60 and about 0.014 at the last point, t =
			// 255.
			double decay = Math.exp(-t / 60.0);
			// The phase error is added to every sample's angle, so the whole signal is turned by
			// the same amount.
			re[t] = (float) (Math.cos(2 * Math.PI * F * t / N + p) * decay);
			im[t] = (float) (Math.sin(2 * Math.PI * F * t / N + p) * decay);
		}
		ws.addNmrData(new FidData("fid", Dimension.DIM_1, List.of(new Trace(re, im))));
		return ws;
	}

	private static int argMaxAbs(float[] re, float[] im) {
		// Returns the first index with the largest magnitude, since later ties do not replace it;
		// it returns 0 for empty arrays.
		int k = 0;
		for (int i = 1; i < re.length; i++) {
			if (Math.hypot(re[i], im[i]) > Math.hypot(re[k], im[k])) {
				k = i;
			}
		}
		return k;
	}

	/** Angle of the strongest point of the spectrum, in degrees. */
	private static double peakAngle(AbstractFidSpectrumData spec) {
		float[] re = spec.getTrace(0).getRealData();
		float[] im = spec.getTrace(0).getImagData();
		int k = argMaxAbs(re, im);
		// atan2 gives an angle from -180 to 180 degrees, so an absorption peak reads near 0 and an
		// inverted one near ±180.
		return Math.toDegrees(Math.atan2(im[k], re[k]));
	}

	@Test
	void autoPhaseOfAWorkspaceSpectrumTurnsAPhaseErrorIntoAnAbsorptionPeak() throws Exception {
		WorkSpace ws = fid1D(60, 0, 0);
		FTCompositeProcess ft = new FTCompositeProcess(ws);
		ft.setExeAlgNames(FTCompositeProcess.WFT_NAME);
		AbstractFidSpectrumData spec = ft.executeFor1Dim(DimensionType.D1);
		ws.addNmrData(spec);
		// Before correction the 60 degree error must still show, otherwise the later check would
		// prove nothing.
		assertTrue(Math.abs(peakAngle(spec)) > 30);

		// zero order only (aph0), as JsPhaseCommand runs it on the workspace spectrum
		AutoPhaseProcess aph = new AutoPhaseProcess(ws.getParameterSet("procpara"), ws.getParameterSet("procparas"),
				ws.getParameterSet("acquparas"));
		aph.setAphType(AutoPhaseProcess.APH_TYPE_PH0);
		aph.execute(spec);
		// After the zero-order fit, the peak's angle must be within 10 degrees of zero.
		assertEquals(0, peakAngle(spec), 10);
	}

	@Test
	void autoPhaseOfAPartOfALargeSpectrumFitsThatPart() throws Exception {
		// a 128K spectrum, the whole of it selected: the indices are mapped onto the 32K fit size
		WorkSpace ws = fid1D(60, 0, 0);
		// si is changed in both sets so the transform and the auto phase step read the same size.
		ws.getParameterSet("procpara").getParameter("si").setValue(128 * 1024);
		ws.getParameterSet("procparas").getParameter("si").setValue(128 * 1024);
		FTCompositeProcess ft = new FTCompositeProcess(ws);
		ft.setExeAlgNames(FTCompositeProcess.WFT_NAME);
		AbstractFidSpectrumData spec = ft.executeFor1Dim(DimensionType.D1);
		ws.addNmrData(spec);

		new AutoPhaseProcess(ws.getParameterSet("procpara"), ws.getParameterSet("procparas"),
				ws.getParameterSet("acquparas")).executeForPart(spec, 0, 128 * 1024 - 1, 0, 0);
		assertEquals(0, peakAngle(spec), 10);
	}

	@Test
	void autoPhaseOfOneTraceOfAnArrayLeavesThatTracePositive() throws Exception {
		WorkSpace ws = fid1D(60, 0, 0);
		FTCompositeProcess ft = new FTCompositeProcess(ws);
		ft.setExeAlgNames(FTCompositeProcess.WFT_NAME);
		AbstractFidSpectrumData spec = ft.executeFor1Dim(DimensionType.D1);
		// trace 0 is trace 1 turned by 180 degrees
		Trace t = spec.getTrace(0);
		float[] re = t.getRealData().clone();
		float[] im = t.getImagData().clone();
		for (int i = 0; i < re.length; i++) {
			re[i] = -re[i];
			im[i] = -im[i];
		}
		// The negated copy goes first, so trace 0 and trace 1 differ by 180 degrees.
		spec.removeAllTraces();
		spec.addTrace(new Trace(re, im));
		spec.addTrace(t);
		ws.addNmrData(spec);

		new AutoPhaseProcess(ws.getParameterSet("procpara"), ws.getParameterSet("procparas"),
				ws.getParameterSet("acquparas")).execute_array(spec, 1, null, null);
		float[] re1 = spec.getTrace(1).getRealData();
		float[] im1 = spec.getTrace(1).getImagData();
		int k = argMaxAbs(re1, im1);
		assertEquals(0, Math.toDegrees(Math.atan2(im1[k], re1[k])), 10);
	}

	@Test
	void manualphaseStepAppliesTheZeroOrderPhaseOfTheParameters() throws Exception {
		FTCompositeProcess chain = new FTCompositeProcess(fid1D(0, 90, 0));
		chain.setExeAlgNames(FTCompositeProcess.FMP_NAME);
		// The absolute value is compared, so the sign convention of the turn is not tested.
		double turned = peakAngle(chain.executeFor1Dim(DimensionType.D1));
		assertEquals(90, Math.abs(turned), 10);
	}

	@Test
	void activatorPublishesThePhaseServices() {
		// This passes only because start recorded both registrations.
		assertInstanceOf(PyPhaseCommand.class, registered.get(IPyPhaseCmd.class));
		assertInstanceOf(JsPhaseCommand.class, registered.get(IAutoPhaseCorrection.class));
		// no active data set: the service stops before touching any data
		assertNull(NmrDataCenter.getInstance().getActiveWorkSpace());
		((IAutoPhaseCorrection) registered.get(IAutoPhaseCorrection.class)).autoPhaseCorrection();
	}

	@Test
	void phaseModuleIsRegisteredUnderTheLoadModulePath() {
		IConfigurationElement module = null;
		String category = null;
		// The last matching module wins; with no match, module stays null and the next loop fails.
		for (IConfigurationElement e : registry.getConfigurationElementsFor("org.eclipse.ease.modules")) {
			if ("module".equals(e.getName()) && "Phase".equals(e.getAttribute("name"))) {
				module = e;
			}
		}
		for (IConfigurationElement e : registry.getConfigurationElementsFor("org.eclipse.ease.modules")) {
			// The module's category attribute holds a category id; its display name comes from the
			// category element with that id.
			if ("category".equals(e.getName()) && e.getAttribute("id").equals(module.getAttribute("category"))) {
				category = e.getAttribute("name");
			}
		}
		assertEquals("/Process/Phase", "/" + category + "/" + module.getAttribute("name"));
		assertEquals(JsPhaseCommand.class.getName(), module.getAttribute("class"));
	}

	@Test
	void popupActionsAreContributedUnderTheirOwnIds() throws Exception {
		List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions("category.main");
		// The main category must hold exactly four popup actions.
		assertEquals(4, beans.size());
		String plugin;
		try (InputStream in = PhaseTest.class.getResourceAsStream("/plugin.xml")) {
			plugin = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
		for (PopupActionBean bean : beans) {
			assertEquals(bean.getId(), bean.getAction().getId());
			// a declared command, so the popup menu finds its definition id defined
			assertTrue(plugin.contains("<command id=\"" + bean.getAction().getActionDefinitionId() + "\""));
		}
	}

	@Test
	void phaseCorrectionGuideStepIsTheManualHandlerAndNeedsActiveData() {
		// The guide map is keyed by the step's display name.
		Object step = GuideProcessManager.getInstance().getDPGuideMap().get("Phase Correction");
		assertInstanceOf(ManualPhaseHandler.class, step);
		assertNull(NmrDataCenter.getInstance().getActiveWorkSpace());
		((ManualPhaseHandler) step).execute();
	}
}
