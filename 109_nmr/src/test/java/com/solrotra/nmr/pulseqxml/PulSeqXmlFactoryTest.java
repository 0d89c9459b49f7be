/*
 * Drives the XML pulse sequence through the same path the program uses: Activators start against a
 * proxy BundleContext whose services sit in a map, and PulSeqFactory then fetches a sequence from
 * that registry. Tests load the s2pul resource and check the model it builds, convert it into
 * per-controller console elements, run it with a hard loop on the Q2 console, and feed it bad
 * texts. user.dir points at a temporary directory for each test, so any files the bundles write
 * land under home and vanish afterwards.
 */
package com.solrotra.nmr.pulseqxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceAcquire;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePulse;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.pulseseq.IPulSeqFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.PulSeqInfo;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsDelay;
import com.solrotra.nmr.pulseseq.psdata.PsHardLoop;
import com.solrotra.nmr.pulseseq.psdata.PsPhaseTable;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The factory as the program reaches it: 109's Activator registers it in the OSGi registry and
 * 110's PulSeqFactory hands out a pulse sequence, which loads the s2pul text (d1 - pw - acquire
 * on f1) and converts it for the console.
 */
class PulSeqXmlFactoryTest {

	/**
	 * JUnit creates a fresh directory for each test; it becomes user.dir while the test runs.
	 */
	@TempDir
	Path home;
	private String savedUserDir;
	/**
	 * Service name to service object; insertion order matters because getService answers with the
	 * earliest entry.
	 */
	private final Map<String, Object> registry = new LinkedHashMap<>();
	private BundleContext context;
	private final Activator activator = new Activator();

	@BeforeEach
	void start() throws Exception {
		// Saved so that stop() can restore it, since the property is JVM-wide and other tests
		// depend on it.
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		context = standInContext();
		// 027 serves the global config and UILog's context
		new com.solrotra.nmr.consolecomm.Activator().start(context);
		// Registers PulSeqXmlFactory under the IPulSeqFactory name; the decoupling file test
		// expects it written under home during this start.
		activator.start(context);
		// PulSeqFactory looks services up through this static context, so it must be set before
		// any pulseSequence() call.
		com.solrotra.nmr.pulseseq.Activator.psContext = context;
	}

	@AfterEach
	void stop() throws Exception {
		// Stopping unregisters the factory through the registration proxy, which removes it from
		// registry.
		activator.stop(context);
		System.setProperty("user.dir", savedUserDir);
	}

	/** A registry of one service per name, enough for registerService/getServiceReference/getService. */
	private BundleContext standInContext() {
		ClassLoader loader = getClass().getClassLoader();
		// Only the registerService(String, Object, ...) form works, because a[0] is cast to
		// String. getService ignores its reference and returns the earliest service still
		// registered, throwing NoSuchElementException when none is left; every other method
		// returns null.
		return (BundleContext) Proxy.newProxyInstance(loader, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "registerService":
				String name = (String) a[0];
				registry.put(name, a[1]);
				return Proxy.newProxyInstance(loader, new Class<?>[] { ServiceRegistration.class },
						(r, rm, ra) -> rm.getName().equals("unregister") ? registry.remove(name) : null);
			case "getServiceReference":
				Object service = registry.get((String) a[0]);
				// A reference exists only while its name is registered, so the lookup sees a null
				// reference once the factory is unregistered.
				return service == null ? null : Proxy.newProxyInstance(loader, new Class<?>[] { ServiceReference.class },
						(r, rm, ra) -> rm.getName().equals("toString") ? "ref" : null);
			case "getService":
				return registry.values().iterator().next();
			default:
				return null;
			}
		});
	}

	/**
	 * getPsInstance returns a two-element list: the service reference at index 0 and the sequence
	 * at index 1.
	 */
	private IPulseSeq pulseSequence() {
		List<Object> ref = PulSeqFactory.getInstance().getPsInstance();
		return (IPulseSeq) ref.get(1);
	}

	private String s2pul() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/s2pul.ps")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void activatorRegistersTheFactoryAndCopiesTheDecouplingModes() throws Exception {
		assertInstanceOf(PulSeqXmlFactory.class, registry.get(IPulSeqFactory.class.getName()));
		assertInstanceOf(PulseSequence.class, pulseSequence());
		// The decoupling modes end up under home because user.dir was redirected in start().
		assertTrue(Files.readString(home.resolve("system/global/decouple.ini")).contains("w=waltz16.dec"));
	}

	@Test
	void s2pulIsBuiltWithItsChannelsElementsAndParameters() throws Exception {
		IPulseSeq ps = pulseSequence();
		assertTrue(ps.loadPulseSeq(s2pul()));

		// The root's dimension and dimfn reach the sequence as 1 and [1]; f1 is both the only
		// transmit channel and the receive channel.
		assertEquals(1, ps.getDimension());
		assertEquals(List.of(1), ps.getDimensionFns());
		assertEquals(List.of(1), ps.getTransmChannel(new LinkedHashMap<>()));
		assertEquals(List.of(1), ps.getRecvChannel());

		List<PsSet> list = ps.getPsList();
		// Three slices (d1, the pulse, the acquisition) and then the phase table, in document
		// order.
		assertEquals(4, list.size());
		assertEquals("d1", ((PsDelay) ((PsTimeSlice) list.get(0)).getPsChannelMap().get(1).get(0)).duration);
		PsPulse pulse = (PsPulse) ((PsTimeSlice) list.get(1)).getPsChannelMap().get(1).get(0);
		assertEquals("pw", pulse.duration);
		assertEquals("plvl1", pulse.power);
		// 17 and 16 are the dock codes that getDockType gives for middle and left (see the API
		// test).
		assertEquals(17, pulse.dockType);
		PsAcquire acquire = (PsAcquire) ((PsTimeSlice) list.get(2)).getPsChannelMap().get(1).get(0);
		assertEquals("np", acquire.points);
		assertEquals(16, acquire.dockType);
		// "false" means filterholdon was either absent or written false, so channel 1 is not a DDC
		// hold-on channel.
		assertEquals("false", acquire.isFilterHoldOn);

		assertInstanceOf(PsPhaseTable.class, list.get(3));
		// The phase table text is parsed by the real, array-allowing parameter into four doubles.
		assertEquals(List.of(0.0, 90.0, 180.0, 270.0), ps.getPhaseTable().getPhaseMap().get("ph1").getValue());
		// The unit comes from an extra attribute on the Param element, which parseParams copies
		// into the parameter's attributes.
		assertEquals("u", ps.getPsAcquParams().get("pw").getUnit().toString());

		// a hard loop around the acquisition is kept as one PsHardLoop
		assertTrue(ps.loadPulseSeq(s2pul().replace("<Slice>\n      <Acquire", "<HardLoop count=\"2\"><Slice>\n      <Acquire")
				.replace("</Slice>\n  </Slices>", "</Slice></HardLoop>\n  </Slices>")));
		assertInstanceOf(PsHardLoop.class, ps.getPsList().get(2));
	}

	@Test
	void s2pulIsConvertedToTransmitterAndReceiverElements() throws Exception {
		// Conversion needs the console configuration, probe head and routing singletons, rebuilt
		// fresh for this test.
		startConsoleProbeAndRouting();

		IPulseSeq ps = pulseSequence();
		assertTrue(ps.loadPulseSeq(s2pul()));
		Map<String, Parameter> paras = s2pulParas();

		Map<Integer, List<InterfaceElem>> emc = new LinkedHashMap<>();
		PulSeqInfo info = new PulSeqInfo();
		StringBuffer error = new StringBuffer();
		// The error buffer is given as the failure message, so a failed conversion shows its
		// reason.
		assertTrue(ps.convertPulSeq(paras, paras, new LinkedHashMap<>(), 0, emc, null, new LinkedHashMap<>(), info, error),
				error.toString());

		// H1 goes to transmitter 1 (controller 5) and receiver 1 (controller 9)
		InterfacePulse pulse = (InterfacePulse) first(emc.get(5), InterfacePulse.class);
		// pw is 10 with unit "u"; the converted duration is 10000.
		assertEquals(10000, pulse.duration);
		assertEquals(1024, ((InterfaceAcquire) first(emc.get(9), InterfaceAcquire.class)).acquPoints);
		// The first receiver phase of channel 1 is 0.0.
		assertEquals(0.0, info.recvPhaseMap.get(1).get(0).get(0));
		// The three terms are d1 (0.001), pw (10 u) and at (0.1) in the same unit as the pulse
		// duration above; the extra 30,000 is taken off before comparing.
		assertEquals(1_000_000 + 10_000 + 100_000_000, info.psTime - 30_000);
	}

	/** On the Q2 console a hard loop of count 2 around the pulse sends the pulse twice. */
	@Test
	void q2HardLoopOfTwoRunsItsBodyTwice() throws Exception {
		startConsoleProbeAndRouting();
		// The console version sits on a shared singleton, so the finally block puts it back for
		// the tests that follow.
		NMRGlobal.getInstance().setConsoleVersion("Quantum-II");
		try {
			IPulseSeq ps = pulseSequence();
			// Wraps only the pulse slice in the hard loop, relying on the same exact layout of the
			// resource as the earlier replace.
			assertTrue(ps.loadPulseSeq(s2pul().replace("<Slice>\n      <Pulse", "<HardLoop count=\"2\"><Slice>\n      <Pulse")
					.replace("</Slice>\n    <Slice>\n      <Acquire", "</Slice></HardLoop>\n    <Slice>\n      <Acquire")));
			Map<String, Parameter> paras = s2pulParas();
			Map<Integer, List<InterfaceElem>> emc = new LinkedHashMap<>();
			StringBuffer error = new StringBuffer();
			assertTrue(ps.convertPulSeq(paras, paras, new LinkedHashMap<>(), 0, emc, null, new LinkedHashMap<>(),
					new PulSeqInfo(), error), error.toString());
			// Counts pulses across every controller, so two means the loop body was emitted twice
			// rather than repeated by a counter.
			assertEquals(2, emc.values().stream().flatMap(List::stream).filter(InterfacePulse.class::isInstance).count());
		} finally {
			NMRGlobal.getInstance().setConsoleVersion("Quantum-I-Plus");
		}
	}

	@Test
	void missingMalformedOrUnknownSequencesAreRejected() throws Exception {
		IPulseSeq ps = pulseSequence();
		// In turn: empty text, XML cut off mid-element, an element name createElem does not know,
		// and a channel name PsChannel does not know.
		assertFalse(ps.loadPulseSeq(""));
		assertFalse(ps.loadPulseSeq("<Sequence><Slices><Slice>"));
		assertFalse(ps.loadPulseSeq(s2pul().replace("<Delay ", "<Wait ")));
		assertFalse(ps.loadPulseSeq(s2pul().replace("channel=\"f1\" duration=\"d1\"", "channel=\"f9\" duration=\"d1\"")));
		// a failed load keeps nothing
		assertTrue(ps.getPsList().isEmpty());
		assertNull(ps.getPhaseTable());
	}

	/** The console configuration (026), the probe (031) and the routing (116) as their bundles start them. */
	private static void startConsoleProbeAndRouting() throws Exception {
		// Nulls each static instance so that the Activators below build fresh singletons instead
		// of reusing ones from an earlier test.
		reset(CompManager.class);
		reset(InstParamManager.class);
		reset(ProbeHeadManager.class);
		// These Activators are started with a null context; the test relies on their start working
		// without one.
		new com.solrotra.nmr.consolecfg.Activator().start(null);
		new com.solrotra.nmr.core.probehead.Activator().start(null);
		new com.solrotra.nmr.routings.Activator().start(null);
	}

	/** The acquisition parameters s2pul reads, for H1 at 400 MHz. */
	private static Map<String, Parameter> s2pulParas() {
		// Values are raw numbers; only pw, predelay and decpw carry the "u" unit attribute.
		Map<String, Parameter> paras = new LinkedHashMap<>();
		paras.put("nuc", new ParameterString("nuc", "H1", null, null, null));
		paras.put("sfrq", new ParameterDouble("sfrq", 400.0, null, null, null));
		real(paras, "d1", 0.001, null);
		real(paras, "pw", 10.0, "u");
		real(paras, "at", 0.1, null);
		real(paras, "np", 1024.0, null);
		// The max attribute of 63 bounds plvl1, next to its value of 50.
		real(paras, "plvl1", 50.0, null).getAttributes().put("max", "63");
		real(paras, "fq1", 0.0, null);
		real(paras, "ph1", 90.0, null);
		real(paras, "ph2", 0.0, null);
		real(paras, "predelay", 2.0, "u");
		// no decoupling on f1
		paras.put("decon", new ParameterString("decon", "n", null, null, null));
		paras.put("dectype", new ParameterString("dectype", "w", null, null, null));
		real(paras, "decpw", 100.0, "u");
		return paras;
	}

	private static ParameterDouble real(Map<String, Parameter> paras, String name, double value, String unit) {
		LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		if (unit != null) {
			attributes.put("unit", unit);
		}
		ParameterDouble parameter = new ParameterDouble(name, value, attributes, null, null);
		paras.put(name, parameter);
		return parameter;
	}

	private static InterfaceElem first(List<InterfaceElem> elems, Class<?> type) {
		// Copies into a LinkedList before streaming; orElseThrow fails the test when no element of
		// that type exists.
		return new LinkedList<>(elems).stream().filter(type::isInstance).findFirst().orElseThrow();
	}

	private static void reset(Class<?> singleton) throws Exception {
		// The static field named instance is made accessible and set to null, so the next
		// getInstance-style call starts from scratch.
		Field f = singleton.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
