package com.solrotra.nmr.analysis.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The resolution calculation on a synthetic Lorentzian of known width: N points over swhz = N Hz
 * (1 Hz per point), half width at half height G points, so the half-height width is 2G Hz and the
 * 0.55% / 0.11% widths are 2G*sqrt(1/0.0055-1) and 2G*sqrt(1/0.0011-1) Hz.
 */
class ResTest {

	private static final int N = 1024;
	private static final double G = 5;

	@BeforeAll
	static void grantPermissions() throws Exception {
		// 024's permission check asks its bundle context for the IUserPermissions service
		IUserPermissions perms = (IUserPermissions) Proxy.newProxyInstance(ResTest.class.getClassLoader(),
				new Class<?>[] { IUserPermissions.class }, (p, m, a) -> m.getName().equals("hasPermissions") ? true : null);
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(ResTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(ResTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
				case "getServiceReference" -> ref;
				case "getService" -> perms;
				case "ungetService" -> true;
				default -> null;
				});
		Field f = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		f.setAccessible(true);
		f.set(null, context);
	}

	private static WorkSpace4Python lorentzian(int centre) throws Exception {
		ParameterSet acqu = new ParameterSet("acquparas");
		acqu.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqu.addParameter(new ParameterDouble("sw", 10.0, null, null, null));
		acqu.addParameter(new ParameterDouble("swhz", (double) N, null, null, null));
		ParameterSet proc = new ParameterSet("procparas");
		proc.addParameter(new ParameterInt("si", N, null, null, null));
		proc.addParameter(new ParameterDouble("reffrq", 10.0, null, null, null));
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), acqu, new ParameterSet("procpara"), proc);
		float[] re = new float[N];
		for (int i = 0; i < N; i++) {
			double x = (i - centre) / G;
			re[i] = (float) (1000.0 / (1 + x * x));
		}
		ws.addNmrData(new SpectrumData("spec", Dimension.DIM_1, List.of(new Trace(re, new float[N]))));
		return new WorkSpace4Python(ws, new NmrDataID("/tmp/res.nmr", "exp"));
	}

	/** Peak, half-height width, 0.55% width, 0.11% width, in the order ResPyCommand_output binds them. */
	private static String[] values(String text) {
		String[] lines = text.split("\n");
		String[] v = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			v[i] = lines[i].substring(lines[i].indexOf(':') + 1).replace(" Hz", "").trim();
		}
		return v;
	}

	@Test
	void resolutionOfALorentzianGivesItsKnownWidths() throws Exception {
		String[] v = values(new PyResCmd().res(lorentzian(500)));
		// peak at index 500 of 1024 over 10 ppm below reffrq 10 ppm
		assertEquals(10 - 500 * 10.0 / N, Double.parseDouble(v[0].replace("ppm", "").trim()), 0.01);
		assertEquals(2 * G, Double.parseDouble(v[1]), 0.1);
		assertEquals(2 * G * Math.sqrt(1 / 0.0055 - 1), Double.parseDouble(v[2]), 0.5);
		assertEquals(2 * G * Math.sqrt(1 / 0.0011 - 1), Double.parseDouble(v[3]), 1.0);
	}

	@Test
	void aLineThatDoesNotFallToTheLevelInsideTheDataIsInvalid() throws Exception {
		// 30 points from the left edge: the 0.55% and 0.11% crossings lie outside the data
		String[] v = values(new PyResCmd().res(lorentzian(30)));
		assertEquals(2 * G, Double.parseDouble(v[1]), 0.1);
		assertEquals(Messages.ResJsCommand_invalid, v[2]);
		assertEquals(Messages.ResJsCommand_invalid, v[3]);
		assertTrue(v[0].endsWith("ppm"));
	}
}
