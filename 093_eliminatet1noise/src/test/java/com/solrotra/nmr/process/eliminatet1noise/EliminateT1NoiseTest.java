/*
 * Starts this part roughly as the program would. It fills an extension registry with the
 * custom-extensions bundle's plugin.xml and this part's, and starts the Activator with a proxy
 * BundleContext that answers only the service lookup for IAlgorithmFactory. The registry and
 * service are set up once in @BeforeAll and shared by the tests. The tests then load the
 * registered eliminatet1noise process by name and check that it damps a column of strong noise in
 * place, and that the popup action and its command are declared. They also check the
 * average-subtraction rule of DiagDataUtils2D.delT1Noise on small numbers, and that a process with
 * no dimension parameter returns null.
 */
package com.solrotra.nmr.process.eliminatet1noise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.beans.ProcessAlgorithmBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.eliminatet1noise.actions.EliminateT1NoiseAction;
import com.solrotra.nmr.process.eliminatet1noise.algorithm.EliminateT1NoiseProcess;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: 087's extension points plus this part's plugin.xml, and the
 * started Activator with 005's algorithm factory as the only service.
 */
class EliminateT1NoiseTest {

	/**
	 * The order is registry first, then the service context, then Activator.start, so startup
	 * finds both the extensions and the factory.
	 */
	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, EliminateT1NoiseTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		// Every call on this reference returns null. Only its identity matters, because getService
		// below compares it with ==.
		ServiceReference<?> ref = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);
		// Only getSymbolicName answers; any other call returns null, which works only for methods
		// with object return types.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		// getServiceReference matches the requested interface by class-name string. getService
		// hands out the factory only for that one reference, and unknown methods return null.
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "getServiceReference" -> IAlgorithmFactory.class.getName().equals(a[0]) ? ref : null;
		case "getService" -> a[0] == ref ? factory : null;
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// the js module loads go through 024's context; with no script engine they are skipped
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		// The field is static, hence the null target; setAccessible lets the write through
		// whatever its access modifier.
		common.setAccessible(true);
		common.set(null, context);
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

	/**
	 * Each proxy implements the single given interface and is defined in the test's class loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(EliminateT1NoiseTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** traces x points; column 5 carries strong t1 noise, the others weak noise. */
	private static SpectrumData spectrum(int traces, int points) {
		// The fixed seed makes the noise, and so the damping check, repeat on every run.
		Random r = new Random(7);
		List<Trace> list = new ArrayList<>();
		for (int t = 0; t < traces; t++) {
			float[] re = new float[points];
			for (int i = 0; i < points; i++) {
				// Column 5 gets a standard deviation of 50 against 1 elsewhere, and the imaginary
				// parts stay zero.
				re[i] = (float) (r.nextGaussian() * (i == 5 ? 50 : 1));
			}
			list.add(new Trace(re, new float[points]));
		}
		return new SpectrumData("spec", Dimension.DIM_2, list);
	}

	/**
	 * Sums the absolute real values of one column across all traces, an L1 measure of how much
	 * signal that column holds.
	 */
	private static double energy(SpectrumData data, int column) {
		double e = 0;
		for (int t = 0; t < data.getTraceNum(); t++) {
			e += Math.abs(data.getTrace(t).getRealData()[column]);
		}
		return e;
	}

	/** The registered processing step, found by name as FTCompositeProcess finds it, damps the noisy column in place. */
	@Test
	void processStepDampsT1Noise() throws Exception {
		ProcessAlgorithmBean bean = ProcessAlgorithmProvider.getInstance().loadExtensions().stream()
				.filter(b -> "eliminatet1noise".equals(b.getName())).findFirst().orElseThrow();
		AbstractNmrProcess process = bean.getProcess();
		ParameterSet acqu = new ParameterSet("acquparas");
		// The process needs the dimension parameter; the last test shows that execute returns null
		// without it.
		acqu.addParameter(new ParameterInt("dimension", 2, null, null, null));
		process.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), acqu);

		SpectrumData data = spectrum(64, 16);
		double before = energy(data, 5);
		// assertSame requires execute to work in place and return the object it was given.
		assertSame(data, process.execute(data));
		assertTrue(energy(data, 5) < before / 2, "noisy column not damped");

		// the popup action is contributed to the main context menu under the id it sets itself
		List<PopupActionBean> actions = PopupActionProvider.getInstance().loadExtensions("category.main");
		assertTrue(actions.stream().anyMatch(a -> EliminateT1NoiseAction.ID.equals(a.getId())));
		// and a declared command, so the popup menu finds the action's definition id defined
		try (InputStream in = EliminateT1NoiseTest.class.getResourceAsStream("/plugin.xml")) {
			// The check is a plain text match, so the command element must carry its id as the
			// first attribute, quoted with double quotes.
			assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("<command id=\"" + EliminateT1NoiseAction.ID + "\""));
		}
	}

	/** The popup action's rule: the average of the marked traces (both ends included) leaves every trace. */
	@Test
	void delT1NoiseSubtractsAverageOfMarkedTraces() {
		List<Trace> list = new ArrayList<>();
		for (float v : new float[] { 1, 2, 6, 10 }) {
			list.add(new Trace(new float[] { v, -v }, new float[2]));
		}
		SpectrumData data = new SpectrumData("spec", Dimension.DIM_2, list);
		// The marked traces 1 and 2 hold 2 and 6, so the average is 4. Trace 0 becomes 1 - 4 = -3
		// and -1 + 4 = 3, and trace 3 becomes 10 - 4 = 6 and -10 + 4 = -6. Its maximum real value
		// is therefore 6, so that value must be updated as well.
		DiagDataUtils2D.delT1Noise(new int[] { 1, 2 }, data);
		assertArrayEquals(new float[] { -3, 3 }, data.getTrace(0).getRealData());
		assertArrayEquals(new float[] { 6, -6 }, data.getTrace(3).getRealData());
		assertEquals(6f, data.getTrace(3).getMaxReal());
	}

	/** A step that could not run reports it instead of handing the data back as processed. */
	@Test
	void processStepWithoutDimensionReportsFailure() {
		EliminateT1NoiseProcess process = new EliminateT1NoiseProcess();
		// The acquisition set is empty, so dimension is missing.
		process.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), new ParameterSet("acquparas"));
		assertNull(process.execute(spectrum(4, 16)));
	}
}
