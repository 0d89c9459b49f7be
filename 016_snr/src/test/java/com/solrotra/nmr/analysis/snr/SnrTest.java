/*
 * Drives SnrProcess on a hand-built spectrum and checks its signal, noise and snr entries. Before
 * any test runs, a proxy BundleContext is planted in the part's Activator so that the algorithm
 * lookup finds a real AlgorithmFactoryImp. Each test builds fresh parameter sets, passes region
 * bounds in ppm, and runs execute on the same synthetic trace.
 */
package com.solrotra.nmr.analysis.snr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.analysis.snr.algorithms.SnrProcess;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** S/N of a synthetic 1D spectrum: sw 10 ppm over 1000 points, reffrq 10 ppm (0.01 ppm per point). */
class SnrTest {

	/**
	 * Number of points; with sw 10 ppm each point spans 0.01 ppm.
	 */
	private static final int SI = 1000;

	@BeforeAll
	static void algorithmService() throws Exception {
		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		// The reference is an empty proxy; it only serves as the key that getService compares by
		// identity below.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(SnrTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(SnrTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				// Only a lookup by the IAlgorithmFactory class name yields the reference; every
				// other service name gets null.
				case "getServiceReference" -> IAlgorithmFactory.class.getName().equals(a[0]) ? ref : null;
				case "getService" -> a[0] == ref ? factory : null;
				case "ungetService" -> true;
				default -> null;
				});
		// the context Activator.start keeps for getAlgorithm
		Field f = Activator.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(null, context);
	}

	private static SnrProcess process(float... positions) throws Exception {
		ParameterSet acqu = new ParameterSet("acquparas");
		acqu.addParameter(new ParameterDouble("sw", 10.0, null, null, null));
		ParameterSet proc = new ParameterSet("procparas");
		proc.addParameter(new ParameterInt("dimension", 1, null, null, null));
		proc.addParameter(new ParameterDouble("reffrq", 10.0, null, null, null));
		new WorkSpace("exp", new ParameterSet("acqupara"), acqu, new ParameterSet("procpara"), proc);
		// The positions are ppm bounds, first the signal pair, then the noise pair.
		return new SnrProcess(positions, proc, acqu, 0);
	}

	/** Lorentzian of height 100 at 7 ppm (point 300) on alternating +-2 noise (RMS exactly 2). */
	private static Trace spectrum() {
		float[] re = new float[SI];
		for (int i = 0; i < SI; i++) {
			// Half width at half height is 5 points around point 300, which is 7 ppm.
			double x = (i - 300) / 5.0;
			// Point 300 is even, so the peak point is 100 + 2 = 102; the alternating ±2 gives
			// noise RMS exactly 2.
			re[i] = (float) (100 / (1 + x * x)) + (i % 2 == 0 ? 2f : -2f);
		}
		return new Trace(re, new float[SI]);
	}

	@Test
	void snrOfSyntheticPeak() throws Exception {
		// signal region 8..6 ppm (points 200..400), noise region 2..0 ppm (points 800..999)
		Map<String, Float> r = process(8f, 6f, 2f, 0f).execute(spectrum());
		// Signal is the 102 maximum at point 300.
		assertEquals(102f, r.get("signal"), 1e-3);
		assertEquals(2f, r.get("noise"), 1e-3);
		// 25.5 is 102 divided by twice the noise of 2.
		assertEquals(25.5f, r.get("snr"), 1e-3);
	}

	@Test
	void boundsInEitherOrderGiveTheSameSnr() throws Exception {
		// the same regions as above, each given from its low to its high ppm
		Map<String, Float> r = process(6f, 8f, 0f, 2f).execute(spectrum());
		assertEquals(102f, r.get("signal"), 1e-3);
		assertEquals(2f, r.get("noise"), 1e-3);
		assertEquals(25.5f, r.get("snr"), 1e-3);
	}

	@Test
	void emptyRegionGivesNoResult() throws Exception {
		// Equal bounds leave a zero-width signal region.
		assertNull(process(7f, 7f, 2f, 0f).execute(spectrum()));
		// Only three bounds leave the noise region without its upper end.
		assertNull(process(8f, 6f, 2f).execute(spectrum()));
	}
}
