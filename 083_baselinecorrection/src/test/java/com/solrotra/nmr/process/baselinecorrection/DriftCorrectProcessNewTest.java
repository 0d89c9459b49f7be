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
import com.solrotra.nmr.process.baselinecorrection.algorithm.DriftCorrectProcessNew;

/** Drift-correction step as the chain runs it: the native line value comes from the IAlgorithm service. */
class DriftCorrectProcessNewTest {

	private static void setContext(Object ctx) throws Exception {
		Field f = Activator.class.getDeclaredField("osgiContext");
		f.setAccessible(true);
		f.set(null, ctx);
	}

	/** A BundleContext stand-in whose IAlgorithmFactory yields an algorithm giving the mean as drift line. */
	private static BundleContext context(boolean withFactory) {
		IAlgorithm alg = (IAlgorithm) Proxy.newProxyInstance(getLoader(), new Class<?>[] { IAlgorithm.class },
				(p, m, a) -> {
					if (m.getName().equals("calDriftCorrectLine")) {
						float s = 0;
						for (float v : (float[]) a[0]) s += v;
						return s / ((float[]) a[0]).length;
					}
					return null;
				});
		IAlgorithmFactory factory = (IAlgorithmFactory) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { IAlgorithmFactory.class }, (p, m, a) -> m.getName().equals("getAlgorithm") ? alg : null);
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		return (BundleContext) Proxy.newProxyInstance(getLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getServiceReference": return withFactory ? ref : null;
					case "getService": return factory;
					case "ungetService": return true;
					default: return null;
					}
				});
	}

	private static ClassLoader getLoader() {
		return DriftCorrectProcessNewTest.class.getClassLoader();
	}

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
		assertNull(p.execute(spec));
		assertArrayEquals(new float[] { 1, 2 }, spec.getTraces()[0].getRealData());
	}
}
