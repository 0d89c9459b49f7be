/*
 * Runs the linear-prediction step through the real processing chain and through its thread manager
 * directly. start() builds a private extension registry that holds the plugin.xml files the chain
 * needs, makes it the default registry, and starts the part's Activator with a proxy bundle
 * context whose only service, the algorithm factory, lives in the static services map. Tests build
 * 1D workspaces with ws(), run them through chain(), and read back the point count, the samples
 * and the "lpmode" status parameter. The last two tests swap in proxy algorithms; since services
 * is static, realFactory() restores the real factory after each test.
 */
package com.solrotra.nmr.process.linearprediction.algorithm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solrotra.nmr.algorithm.AlgorithmFactoryImp;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.custom.extensions.provider.ProcessAlgorithmProvider;
import com.solrotra.nmr.process.linearprection.Activator;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The step as the program runs it: the registry holds 087's plugin.xml and this part's, and
 * 084's FTCompositeProcess finds the step by the name "linearprediction". 005's algorithm factory
 * is a service of a stand-in bundle context; its native LP library (LPInterface) is loaded from
 * 005 unpacked on the test class path.
 */
class LinearPredictionTest {

	/**
	 * Points per input trace; the tests that predict forward set si to 2 * N, so a successful
	 * prediction doubles each trace to 128 points.
	 */
	private static final int N = 64;
	/**
	 * Services keyed by interface name. The proxy context reads this map on every call, so later
	 * puts and removes take effect without restarting the Activator.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * A reference whose methods all return null; it only serves as a non-null answer that means
	 * the service exists.
	 */
	private static final ServiceReference<?> REF = (ServiceReference<?>) proxy(ServiceReference.class, (p, m, a) -> null);

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		// The registry is created with a master token, and every addContribution below passes the
		// same token.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(ProcessAlgorithmProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		add(registry, LinearPredictionTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// From here on, lookups through RegistryFactory see these contributions, which is how
		// FTCompositeProcess finds the "linearprediction" step.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The bundle answers only getSymbolicName; every other method returns null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		// A service counts as present only while its name is a key of services, so removing the
		// factory makes this lookup return null, as in the last case of the invalid-ranges test.
		case "getServiceReference" -> services.containsKey(a[0]) ? REF : null;
		// Ignores which reference is passed and hands back the current factory entry, or null once
		// that entry is removed.
		case "getService" -> services.get(IAlgorithmFactory.class.getName());
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		services.put(IAlgorithmFactory.class.getName(), new AlgorithmFactoryImp());
		// With a factory present the Activator asks 005 to load the native library.
		new Activator().start(context);
	}

	/**
	 * The last three tests replace or remove the factory in the shared map, so the real one is put
	 * back after every test.
	 */
	@AfterEach
	void realFactory() {
		services.put(IAlgorithmFactory.class.getName(), new AlgorithmFactoryImp());
	}

	private static URL pluginXml(Class<?> inBundle) throws Exception {
		// The code source is either a jar or a class directory. A jar needs a jar: URL ending in
		// "!/plugin.xml"; for a directory, plugin.xml is resolved against the directory URL.
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// The contribution is not persisted, and the file URL serves as its name.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		// One handler serves every method of the interface, so each lambda either dispatches on
		// the method name or ignores it.
		return Proxy.newProxyInstance(LinearPredictionTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** LP parameters: mode, si, coeffnum and the four bounds as fractions of np. */
	private static ParameterSet proc(String name, String mode, int si, int coeffnum) {
		// With the bounds as fractions of np, the effective range runs from 0 to 1 × np and the
		// prediction range from 1 to 2 × np. For N = 64 that is 0..64 and 64..128, matching si = 2
		// * N in the tests.
		ParameterSet set = new ParameterSet(name);
		set.addParameter(new ParameterString("lpmode", mode, null, null, null));
		set.addParameter(new ParameterInt("si", si, null, null, null));
		set.addParameter(new ParameterInt("sfidp", 0, null, null, null));
		set.addParameter(new ParameterInt("coeffnum", coeffnum, null, null, null));
		set.addParameter(new ParameterDouble("effstart", 0.0, null, null, null));
		set.addParameter(new ParameterDouble("effend", 1.0, null, null, null));
		set.addParameter(new ParameterDouble("lpstart", 1.0, null, null, null));
		set.addParameter(new ParameterDouble("lpend", 2.0, null, null, null));
		return set;
	}

	/** A 1D workspace of traces decaying cosines of N points; the status set starts as "forward". */
	private static WorkSpace ws(String mode, int traces, int si, int coeffnum) throws Exception {
		// np is N and dimension is 1; this set goes in as the WorkSpace's third argument.
		ParameterSet acqu = new ParameterSet("acquparas");
		acqu.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqu.addParameter(new ParameterInt("np", N, null, null, null));
		acqu.addParameter(new ParameterString("acqmode", "qf", null, null, null));
		// The fourth argument carries the requested mode and the fifth is the status set, preset
		// to "forward", so a test can see whether the step rewrote it.
		WorkSpace ws = new WorkSpace("exp", new ParameterSet("acqupara"), acqu,
				proc("procpara", mode, si, coeffnum), proc("procparas", "forward", si, coeffnum));
		ws.setCurrchannel(1);
		List<Trace> list = new ArrayList<>();
		for (int k = 0; k < traces; k++) {
			float[] re = new float[N];
			float[] im = new float[N];
			for (int t = 0; t < N; t++) {
				// Together the real and imaginary parts form one damped complex exponential,
				// exp((0.3i − 1/30)·t), which a short prediction filter can continue. Every trace
				// gets the same samples.
				re[t] = (float) (Math.cos(0.3 * t) * Math.exp(-t / 30.0));
				im[t] = (float) (Math.sin(0.3 * t) * Math.exp(-t / 30.0));
			}
			list.add(new Trace(re, im));
		}
		ws.addNmrData(new FidData("fid", Dimension.DIM_1, list));
		return ws;
	}

	private static FTCompositeProcess chain(WorkSpace ws) {
		FTCompositeProcess ft = new FTCompositeProcess(ws);
		// Only the linear-prediction step runs, so any change in the output comes from it.
		ft.setExeAlgNames(new String[] { "linearprediction" });
		return ft;
	}

	private static String statusMode(WorkSpace ws) throws Exception {
		return ws.getParameterSet("procparas").getParameter("lpmode").getStringValue();
	}

	@Test
	void lpOffInTheFtChainPassesTheFidThroughAndResetsTheStatusMode() throws Exception {
		WorkSpace ws = ws("no", 1, 2 * N, 8);

		AbstractFidSpectrumData out = chain(ws).executeFor1Dim(DimensionType.D1);

		// With mode "no", the step returns a new data object whose first real part equals the
		// input's and still has 64 points, and it writes "no" into the status set that began as
		// "forward".
		assertNotSame(ws.getFidData(), out);
		assertArrayEquals(ws.getFidData().toArray()[0][0], out.toArray()[0][0]);
		assertEquals(N, out.getPointNum());
		assertEquals("no", statusMode(ws));
	}

	@Test
	void forwardPredictionExtendsTheFidAlongItsDecayingCosine() throws Exception {
		WorkSpace ws = ws("forward", 1, 2 * N, 8);

		AbstractFidSpectrumData out = chain(ws).executeFor1Dim(DimensionType.D1);

		assertEquals(2 * N, out.getPointNum());
		// Points 64 to 127 exist only by prediction; each one is checked against the analytic real
		// part within 1e-4.
		for (int t = N; t < 2 * N; t++) {
			assertEquals(Math.cos(0.3 * t) * Math.exp(-t / 30.0), out.toArray()[0][0][t], 1e-4);
		}
		assertEquals("forward", statusMode(ws));
	}

	@Test
	void twentyTracesGoThroughTheThreadsAndAreEachExtended() throws Exception {
		WorkSpace ws = ws("forward", 20, 2 * N, 8);
		// The status mode is first set to something else, so reading "forward" afterwards shows
		// that the step wrote the status from the requested mode.
		ws.getParameterSet("procparas").getParameter("lpmode").setValue("backward");

		AbstractFidSpectrumData out = chain(ws).executeFor1Dim(DimensionType.D1);

		assertEquals(20, out.getTraceNum());
		assertEquals(2 * N, out.getPointNum());
		// Index [19][1][100] is the imaginary part of the last trace at point 100:
		// sin(30)·exp(−100/30) ≈ −0.9880 × 0.0357 ≈ −0.0353.
		assertEquals(Math.sin(0.3 * 100) * Math.exp(-100 / 30.0), out.toArray()[19][1][100], 1e-4);
		// Status parameters are written after a successful prediction.
		assertEquals("forward", statusMode(ws));
	}

	@Test
	void invalidRangesOrNoAlgorithmServiceLeaveTheDataAsItIs() throws Exception {
		// Forward prediction needs si greater than np.
		WorkSpace noRoom = ws("forward", 1, N, 8);
		assertEquals(N, chain(noRoom).executeFor1Dim(DimensionType.D1).getPointNum());
		// The effective range (63 points) must hold 5 x coeffnum points.
		WorkSpace tooManyCoefficients = ws("forward", 1, 2 * N, 13);
		assertEquals(N, chain(tooManyCoefficients).executeFor1Dim(DimensionType.D1).getPointNum());
		// Valid parameters, but no algorithm factory registered.
		services.remove(IAlgorithmFactory.class.getName());
		WorkSpace noService = ws("forward", 1, 2 * N, 8);
		assertEquals(N, chain(noService).executeFor1Dim(DimensionType.D1).getPointNum());
	}

	@Test
	void indirectDimensionChunksAreJoinedBackInColumnOrder() {
		// An algorithm that predicts one more trace (a copy of the last) on whatever chunk it gets.
		IAlgorithm alg = (IAlgorithm) proxy(IAlgorithm.class, (p, m, a) -> {
			float[][][] in = (float[][][]) a[0];
			float[][][] out = new float[in.length + 1][][];
			System.arraycopy(in, 0, out, 0, in.length);
			out[in.length] = in[in.length - 1];
			return out;
		});
		// IAlgorithmFactory has a single abstract method, so this lambda replaces the factory
		// until realFactory() restores it.
		services.put(IAlgorithmFactory.class.getName(), (IAlgorithmFactory) () -> alg);
		float[][][] data = new float[3][2][10];
		for (int t = 0; t < 3; t++) {
			for (int k = 0; k < 10; k++) {
				// Each value encodes its trace and point: for example, trace 2 point 5 holds 205,
				// with imaginary part −205, so every output trace's origin can be read off.
				data[t][0][k] = 100 * t + k;
				data[t][1][k] = -(100 * t + k);
			}
		}

		float[][][] out = new LPMultThreadManager().creatLPThread(data, 1, 2, 4, 0, 2, 3, 3, 0);

		// Three input traces plus one appended trace give four. The first must still be trace 0,
		// and the appended one must be the copy of trace 2, holding 200 + k and −(200 + k).
		assertEquals(4, out.length);
		for (int k = 0; k < 10; k++) {
			assertEquals(k, out[0][0][k]);
			assertEquals(200 + k, out[3][0][k]);
			assertEquals(-(200 + k), out[3][1][k]);
		}
	}

	@Test
	void aChunkWithoutOutputFailsTheWholePrediction() {
		// The chunk holding trace 2 gets no output from the algorithm.
		IAlgorithm alg = (IAlgorithm) proxy(IAlgorithm.class, (p, m, a) -> {
			float[][][] in = (float[][][]) a[0];
			// A chunk comes back only if its last trace starts below 200; a chunk ending in trace
			// 2 (200) or trace 3 (300) yields null.
			return in[in.length - 1][0][0] < 200 ? in : null;
		});
		services.put(IAlgorithmFactory.class.getName(), (IAlgorithmFactory) () -> alg);
		float[][][] data = new float[4][2][10];
		for (int t = 0; t < 4; t++) {
			// Only point 0 of each real part is set: 0, 100, 200, 300.
			data[t][0][0] = 100 * t;
		}

		// One null chunk result makes creatLPThread return null for the whole data set rather than
		// a partial result.
		assertNull(new LPMultThreadManager().creatLPThread(data, 1, 1, 4, 0, 2, 3, 3, 0));
	}
}
