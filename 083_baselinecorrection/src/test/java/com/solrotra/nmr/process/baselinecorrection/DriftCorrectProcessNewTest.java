/*
 * Runs the baseline-correction steps against a dynamic-proxy BundleContext placed in the plugin
 * Activator's static osgiContext field, so the steps reach IAlgorithm only through
 * getServiceReference, getService and the factory's getAlgorithm. context(withFactory) builds that
 * chain: the algorithm returns the mean of its input as the drift line and zeroes every row for
 * the 2D ArPLS call, and the context hands out a reference only when withFactory is true. Each
 * test installs its context before running a step, and clear() puts null back after every test so
 * no test sees another's service.
 */
package com.solrotra.nmr.process.baselinecorrection;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.baselinecorrection.algorithm.AutoBaselineProcess;
import com.solrotra.nmr.process.baselinecorrection.algorithm.BCMultThreadManager;
import com.solrotra.nmr.process.baselinecorrection.algorithm.DriftCorrectProcessNew;

/** Drift-correction step as the chain runs it: the native line value comes from the IAlgorithm service. */
class DriftCorrectProcessNewTest {

	/**
	 * Writes the private static field by reflection; the null target in set() is what a static
	 * field takes.
	 */
	private static void setContext(Object ctx) throws Exception {
		Field f = Activator.class.getDeclaredField("osgiContext");
		f.setAccessible(true);
		f.set(null, ctx);
	}

	/** A BundleContext stand-in whose IAlgorithmFactory yields an algorithm giving the mean as drift line. */
	private static BundleContext context(boolean withFactory) {
		// The handler sees only the method name and raw arguments; for the drift line it sums a[0]
		// and divides by its length, so {3, 5, 7, 9} gives 24 / 4 = 6, which the first test
		// expects subtracted from every point.
		IAlgorithm alg = (IAlgorithm) Proxy.newProxyInstance(getLoader(), new Class<?>[] { IAlgorithm.class },
				(p, m, a) -> {
					if (m.getName().equals("calDriftCorrectLine")) {
						float s = 0;
						for (float v : (float[]) a[0]) s += v;
						return s / ((float[]) a[0]).length;
					}
					// Zeroing each row in place and returning the same array makes any corrected
					// row read all zeros, which is what the partial 2D test checks on the last
					// trace.
					if (m.getName().equals("autoBaseLineCo2DByArpls")) {
						for (float[] row : (float[][]) a[0]) java.util.Arrays.fill(row, 0);
						return a[0];
					}
					// Any other IAlgorithm call gets null, which Proxy turns into a
					// NullPointerException if that method returns a primitive.
					return null;
				});
		IAlgorithmFactory factory = (IAlgorithmFactory) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { IAlgorithmFactory.class }, (p, m, a) -> m.getName().equals("getAlgorithm") ? alg : null);
		// Every method of this reference answers null; it only has to be non-null for the lookup
		// to count as found.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		return (BundleContext) Proxy.newProxyInstance(getLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> {
					switch (m.getName()) {
					// Without the factory the lookup returns null, and the second test relies on
					// the step then leaving the trace as it was.
					case "getServiceReference": return withFactory ? ref : null;
					// getService ignores which reference it is given and always answers with the
					// one factory.
					case "getService": return factory;
					case "ungetService": return true;
					default: return null;
					}
				});
	}

	/**
	 * The proxies are defined in the test's own loader, which must see both the OSGi interfaces
	 * and the plugin's algorithm interfaces.
	 */
	private static ClassLoader getLoader() {
		return DriftCorrectProcessNewTest.class.getClassLoader();
	}

	/**
	 * Builds a 1D step: acquparas holds only dimension = 1, and both processing sets are empty.
	 */
	private static DriftCorrectProcessNew process() {
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		DriftCorrectProcessNew p = new DriftCorrectProcessNew();
		p.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), acqus);
		return p;
	}

	@AfterEach
	void clear() throws Exception {
		setContext(null);
	}

	@Test
	void oneDimensionalTraceLosesItsDriftLine() throws Exception {
		setContext(context(true));
		SpectrumData spec = new SpectrumData();
		spec.addTrace(new float[] { 3, 5, 7, 9 }, new float[4]);
		process().execute(spec);
		// With the mean line of 6 removed, {3, 5, 7, 9} becomes {-3, -1, 1, 3}, within 1e-6.
		assertArrayEquals(new float[] { -3, -1, 1, 3 }, spec.getTraces()[0].getRealData(), 1e-6f);
	}

	@Test
	void withoutAlgorithmServiceDataStaysUntouched() throws Exception {
		setContext(context(false));
		SpectrumData spec = new SpectrumData();
		spec.addTrace(new float[] { 3, 5, 7, 9 }, new float[4]);
		process().execute(spec);
		assertArrayEquals(new float[] { 3, 5, 7, 9 }, spec.getTraces()[0].getRealData());
	}

	@Test
	void missingDimensionParameterAbortsBeforeTheService() throws Exception {
		setContext(null); // a service lookup would throw
		DriftCorrectProcessNew p = new DriftCorrectProcessNew();
		p.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), new ParameterSet("acquparas"));
		SpectrumData spec = new SpectrumData();
		spec.addTrace(new float[] { 1, 2 }, new float[2]);
		// execute returns null when acquparas has no "dimension", and the trace keeps {1, 2}.
		assertNull(p.execute(spec));
		assertArrayEquals(new float[] { 1, 2 }, spec.getTraces()[0].getRealData());
	}

	@Test
	void traceWindowClampedToTheLastTraceIsRejected() throws Exception {
		setContext(context(true));
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 2, null, null, null));
		DriftCorrectProcessNew p = new DriftCorrectProcessNew();
		p.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), acqus);
		SpectrumData spec = new SpectrumData();
		for (int t = 0; t < 3; t++) {
			spec.addTrace(new float[] { 3, 5, 7, 9 }, new float[4]);
		}
		// Three traces have indexes 0 to 2; by the test's name the last two arguments give a trace
		// window of 2 to 5, and the check is that trace 2 keeps {3, 5, 7, 9}, so a window cut back
		// to the last trace is not processed.
		p.executeForPart(spec, 0, 3, 2, 5);
		assertArrayEquals(new float[] { 3, 5, 7, 9 }, spec.getTraces()[2].getRealData());
	}

	@Test
	void failedCorrectionTaskIsReported() throws Exception {
		setContext(context(true));
		// The manager reports the failing tasks through a false result; assertFalse would not be
		// reached if the call threw.
		Trace[] traces = { new Trace(new float[] { 1, 2 }, new float[2]), new Trace(new float[] { 3, 4 }, new float[2]) };
		// ArPLS needs a lambda factor; without one every task throws
		assertFalse(BCMultThreadManager.autoBaseLineCorr(traces, 1, 0.5f, null, true, null, null));
	}

	@Test
	void partial2DCorrectionClampsRowsToTheTraceCount() throws Exception {
		setContext(context(true));
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 2, null, null, null));
		AutoBaselineProcess p = new AutoBaselineProcess();
		p.setParams(new ParameterSet("procpara"), new ParameterSet("procparas"), acqus);
		// These settings must be in place before executeForPart; the lambda factor given here is
		// the one the previous test leaves null.
		p.setBCType(1);
		p.setCwtFactor(0.5f);
		p.setLamadaFactor(2);
		SpectrumData spec = new SpectrumData();
		for (int t = 0; t < 2; t++) {
			spec.addTrace(new float[] { 1, 1, 1, 1 }, new float[4]);
		}
		// With only two traces, a row window of 0 to 3 must stop at trace 1 instead of indexing
		// past the end, and trace 1 then holds the zeros the algorithm proxy wrote.
		p.executeForPart(spec, 0, 3, 0, 3);
		assertArrayEquals(new float[4], spec.getTraces()[1].getRealData());
	}
}
