/*
 * Checks that a T1 inversion-recovery fit and a DOSY fit recover the constants used to build
 * noise-free data, and that the T1 result is rendered into the txt export. Each test first calls
 * algorithmService, which plants a proxy OSGi BundleContext in Activator's static context field so
 * the fit reaches an AlgorithmFactoryImp without a running framework. FitElement.performFit then
 * fits, getFitParas returns the parameters, and FitElementManager formats the text.
 */
package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.analysis.exponentialfitting.util.FitElementManager;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * T1 fit of one inversion-recovery peak as the fitting step runs it (the algorithm service found
 * through the Activator), then the result line the txt export writes.
 */
class ExponentialFittingTest {

	static void algorithmService() throws Exception {
		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		// Every method of this reference returns null. It only serves as the value that
		// getServiceReference hands back.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(ExponentialFittingTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(ExponentialFittingTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> factory;
				case "ungetService" -> true;
				default -> null;
				});
		Field f = Activator.class.getDeclaredField("context"); // what Activator.start keeps
		f.setAccessible(true);
		// The field is static, so null is the receiver, and the context stays set for later tests
		// in the same JVM.
		f.set(null, context);
	}

	@Test
	void t1FitOfAnInversionRecoveryPeak() throws Exception {
		algorithmService();
		// I(t) = 1000 (1 - 2 exp(-t / 1.2 s))
		double[] vd = { 0.01, 0.1, 0.3, 0.7, 1.5, 3, 6, 12 };
		double[] y = new double[vd.length];
		for (int i = 0; i < vd.length; i++) {
			// At t = 0.01 s this gives about -983, at 1.2 s about 264, and at 12 s about 1000.
			y[i] = 1000 * (1 - 2 * Math.exp(-vd[i] / 1.2));
		}
		FitElement e = new FitElement(FittingType.T1, vd, y, null, -8.5, -8.6, "ppm", "Peak", new double[] { -8.545 });
		assertTrue(e.performFit());
		double[] paras = e.getFitParas();
		// The fit parameters end with T1 and then its error. With exact data, T1 must come back
		// within 0.001 of 1.2 s.
		assertEquals(1.2, paras[paras.length - 2], 0.001); // T1, then its error

		String[] lines = new FitElementManager(FittingType.T1).getFittingResultStringContent(List.of(e))
				.split(System.lineSeparator());
		assertEquals("Fit Model: I[t]=I[0]+P*exp(-t/T1)", lines[0]);
		// The result row holds the peak position, T1 with six decimals and its error with eight.
		// Noise-free data makes the error zero.
		assertEquals(List.of("-8.545", "1.200000", "0.00000000"), List.of(lines[6].trim().split("\\s+")));
	}

	@Test
	void dosyFitOfAPeakGivesItsDiffusionCoefficient() throws Exception {
		algorithmService();
		// the active workspace's acquisition parameters as a DOSY import gives them, in seconds
		double diffdelay = 0.1, gstab = 0.0005, gtime = 0.001;
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterDouble("diffdelay", diffdelay, null, null, null));
		acqus.addParameter(new ParameterDouble("gstab", gstab, null, null, null));
		acqus.addParameter(new ParameterDouble("gtime", gtime, null, null, null));
		NmrDataID id = new NmrDataID("fit.nmr", "");
		NmrDataCenter.getInstance().addNmrDataSet(id, new WorkSpace("fit", new ParameterSet("acqupara"), acqus,
				new ParameterSet("procpara"), new ParameterSet("procparas")));
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		// Stejskal-Tanner over gzcal (G/cm): big delta diffdelay - gstab/2, little delta 2 gtime; D = 5e-10 m^2/s
		double[] g = { 2, 10, 18, 26, 34, 42, 50 };
		double[] y = new double[g.length];
		for (int i = 0; i < g.length; i++) {
			// Here little delta is 0.002 s and big delta is 0.09975 s, so the time factor is about
			// 0.09908 s, and the 1e4 turns cm^-2 into m^-2. At 2 G/cm the exponent is about 0.0057
			// and y is about 994. At 50 G/cm the exponent is about 3.55 and y is about 29.
			y[i] = 1000 * Math.exp(-5e-10 * Math.pow(2 * Math.PI * 4257.7 * g[i] * 2 * gtime, 2)
					* (diffdelay - gstab / 2 - 2 * gtime / 3) * 1e4);
		}
		FitElement e = new FitElement(FittingType.Dosy, g, y, null, 7.1, 6.9, "ppm", "Peak", new double[] { 7 });
		assertTrue(e.performFit());
		// Index 1 holds D. Matching 5e-10 within 1e-13 needs the fit to use the same delays that
		// built the data.
		assertEquals(5e-10, e.getFitParas()[1], 1e-13);
	}
}
