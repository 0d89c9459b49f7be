/*
 * Runs a DOSY fit the way the fitting view drives it, on decays with known I0 = 1000 and D = 1e-9.
 * useAlgorithmService puts a proxy BundleContext into Activator's static context field, so that
 * service lookups return a real AlgorithmFactoryImp. Each test then puts a WorkSpace with gtime,
 * diffdelay and gstab into the NmrDataCenter singleton and makes it active, since the fit reads
 * its gradient constants from the active data set. The first test also exports the result through
 * FitDataManager and checks the formatted lines; the second checks that unchecked points are left
 * out.
 */
package com.solrotra.nmr.analysis.fitting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.analysis.fitting.helper.FitDataManager;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitDataSource;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitType;
import com.solrotra.nmr.analysis.fitting.model.FitElement;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * DOSY fit of one peak over an arrayed 1D set, as FitView's Fitting and Export buttons run it: the
 * gradient constants come from the active workspace, the fit from the algorithm service.
 */
class FittingTest {

	@TempDir
	File dir;

	/**
	 * Must run before performFit; every call on the proxies other than the three named methods
	 * returns null.
	 */
	private void useAlgorithmService() throws Exception {
		IAlgorithmFactory factory = new AlgorithmFactoryImp();
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> factory;
				case "ungetService" -> true;
				default -> null;
				});
		Field f = Activator.class.getDeclaredField("context"); // what Activator.start keeps
		// The field is private and static, so access must be opened and the set call takes null as
		// its target.
		f.setAccessible(true);
		f.set(null, context);
	}

	@Test
	void dosyFitFindsTheDiffusionCoefficientAndExportsIt() throws Exception {
		useAlgorithmService();

		double gtime = 0.002, diffdelay = 0.1, gstab = 0.0005;
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterDouble("gtime", gtime, null, null, null));
		acqus.addParameter(new ParameterDouble("diffdelay", diffdelay, null, null, null));
		acqus.addParameter(new ParameterDouble("gstab", gstab, null, null, null));
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), acqus, new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		// Each test uses its own file name in the temporary folder, so the two data sets get
		// separate entries in the shared singleton.
		NmrDataID id = new NmrDataID(new File(dir, "dosy.nmr").getPath(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		// I = 1000 exp(-D g^2 c), D = 1e-9 m^2/s; the heights come with a negative sign
		double c = Math.pow(2 * Math.PI * 4257.7 * gtime * 2, 2) * (diffdelay - gstab / 2 - gtime * 2 / 3) * 1e4;
		double[] g = { 1, 3, 5, 7, 9, 11, 13, 15 };
		double[] y = new double[g.length];
		for (int i = 0; i < g.length; i++) {
			y[i] = -1000 * Math.exp(-1e-9 * g[i] * g[i] * c);
		}
		// 6.5 and 6.2 are the bounds that appear in the export as [6.500,6.200], and the array
		// gives each point's peak position, shown as 6.350 in the table.
		FitElement e = new FitElement(FitType.DOSY, g, y, null, 6.5, 6.2, "ppm", FitDataSource.Peak,
				new double[] { 6.35, 6.35, 6.35, 6.35, 6.35, 6.35, 6.35, 6.35 });
		assertTrue(e.performFit());
		// The heights are negative, yet I0 comes out as +1000.
		assertEquals(1000, e.getFitParas()[0], 1);
		assertEquals(1e-9, e.getFitParas()[1], 1e-12);
		// At g = 7, 49·1e-9·c ≈ 0.552, so the fitted curve should be about 1000·e^−0.552 ≈ 576.
		assertEquals(1000 * Math.exp(-1e-9 * 49 * c), e.calYFit(new double[] { 7 })[0], 1);

		FitDataManager manager = new FitDataManager();
		manager.setFitType(FitType.DOSY);
		File out = new File(dir, "out/Dosy-fits.txt");
		// The out folder does not exist beforehand, so reading the file back also requires
		// saveResult to create it.
		manager.saveResult(out, List.of(e), true);
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Fit Model: I[t]=I[0]*exp(-D*(2*PI*g*γ*δ)²*(△-δ/3)*1e4)", lines.get(0));
		assertEquals("Y Extract Mode: Peak", lines.get(2));
		// The result row gives the number, the bounds with three decimals, I0 with one decimal,
		// and D in scientific notation.
		assertEquals("1. [6.500,6.200]       1000.0         1.000E-9", lines.get(6));
		assertEquals("Gradient     PeakPosition(ppm)     PeakHeight          Fit", lines.get(10));
		assertEquals("1.000             6.350             -988.8             988.8", lines.get(11)); // signed y, fit of |y|
	}

	/** A point unchecked in the table is left out of the DOSY fit: a spike there changes nothing. */
	@Test
	void dosyFitLeavesOutUncheckedPoints() throws Exception {
		useAlgorithmService();
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterDouble("gtime", 0.002, null, null, null));
		acqus.addParameter(new ParameterDouble("diffdelay", 0.1, null, null, null));
		acqus.addParameter(new ParameterDouble("gstab", 0.0005, null, null, null));
		NmrDataID id = new NmrDataID(new File(dir, "weights.nmr").getPath(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id, new WorkSpace("exp", new ParameterSet("acqupara"), acqus,
				new ParameterSet("procpara"), new ParameterSet("procparas")));
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		double c = Math.pow(2 * Math.PI * 4257.7 * 0.002 * 2, 2) * (0.1 - 0.0005 / 2 - 0.002 * 2 / 3) * 1e4;
		double[] g = { 1, 3, 5, 7, 9, 11, 13, 15 };
		double[] y = new double[g.length];
		for (int i = 0; i < g.length; i++) {
			y[i] = 1000 * Math.exp(-1e-9 * g[i] * g[i] * c);
		}
		// The spike replaces the g = 7 point, about 576, at the same index as the false entry in
		// weight.
		y[3] = 5000;
		boolean[] weight = { true, true, true, false, true, true, true, true };
		FitElement e = new FitElement(FitType.DOSY, g, y, weight, 6.5, 6.2, "ppm", FitDataSource.Peak, null);
		assertTrue(e.performFit());
		assertEquals(1000, e.getFitParas()[0], 1);
		assertEquals(1e-9, e.getFitParas()[1], 1e-12);
	}
}
