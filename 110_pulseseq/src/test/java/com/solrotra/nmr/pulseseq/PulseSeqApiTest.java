/*
 * Tests the pulse sequence API without the XML bundle: a proxy BundleContext serves a lambda
 * factory whose sequences answer only getPsList and getPhaseTable. One test builds a looped slice
 * and a phase table by hand and reads them back through PulSeqFactory, also checking that
 * ungetService receives the reference. The others cover the factory with no service, the round
 * trip between channel numbers and names, and the fallback dock code.
 */
package com.solrotra.nmr.pulseseq;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.pulseseq.psdata.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

class PulseSeqApiTest {

	/**
	 * Records each reference passed to ungetService, so the test can check which one was released.
	 */
	private final List<Object> ungot = new ArrayList<>();

	/** A bundle context whose registry holds the given factory (or none). */
	private BundleContext context(IPulSeqFactory factory) {
		// The reference answers hashCode with 1 and every other call with null.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> m.getName().equals("hashCode") ? 1 : null);
		return (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getServiceReference":
						// A reference is returned only for the IPulSeqFactory name and only when a
						// factory was given, which is what makes getPsInstance return null in the
						// no-service test.
						return IPulSeqFactory.class.getName().equals(a[0]) && factory != null ? ref : null;
					case "getService":
						return factory;
					case "ungetService":
						ungot.add(a[0]);
						return true;
					default:
						return null;
					}
				});
	}

	/**
	 * Every method other than the two getters returns null.
	 */
	private static IPulseSeq seqOf(List<PsSet> psList, PsPhaseTable table) {
		return (IPulseSeq) Proxy.newProxyInstance(IPulseSeq.class.getClassLoader(), new Class<?>[] { IPulseSeq.class },
				(p, m, a) -> m.getName().equals("getPsList") ? psList
						: m.getName().equals("getPhaseTable") ? table : null);
	}

	@AfterEach
	void reset() {
		Activator.psContext = null;
	}

	@Test
	void sequenceBuiltAndServedThroughFactory() throws Exception {
		// d1 on f1, then a 90-degree pulse on f1 against a gz gradient, looped ns times, then acquire
		PsDelay d1 = new PsDelay("d1");
		d1.channelNo = PsChannel.getChannelNoByName("f1");
		PsPulse p1 = new PsPulse();
		p1.channelNo = PsChannel.getChannelNoByName("f1");
		p1.duration = "p1";
		p1.phase = "ph1";
		p1.dockType = p1.getDockType("left");
		PsGradient g1 = new PsGradient();
		g1.channelNo = PsChannel.getChannelNoByName("gz");
		g1.dockType = g1.getDockType("right");
		PsAcquire acq = new PsAcquire();
		// The constant PsChannel.f1 and getChannelNoByName("f1") give the same number.
		acq.channelNo = PsChannel.f1;
		acq.phase = "ph31";

		PsTimeSlice ts = new PsTimeSlice();
		// The delay and the pulse share one list, so f1 holds them in that order.
		ts.getPsChannelMap().put(p1.channelNo, new ArrayList<>(List.of(d1, p1)));
		ts.getPsChannelMap().put(g1.channelNo, new ArrayList<>(List.of(g1)));
		ts.setStageIndex(1);
		PsLoop loop = new PsLoop();
		loop.count = "ns";
		loop.add(ts);

		PsPhaseTable table = new PsPhaseTable();
		table.getPhaseMap().put("ph1", new ParameterInt("ph1", List.of(0, 1, 2, 3), null, null, null));
		table.getPhaseMap().put("ph31", new ParameterInt("ph31", List.of(0, 3, 2, 1), null, null, null));
		List<PsSet> psList = List.of(loop, table);

		// The lambda is the factory; each call wraps the same list and table in a new proxy.
		Activator.psContext = context(() -> seqOf(psList, table));
		List<Object> ref = PulSeqFactory.getInstance().getPsInstance();
		assertEquals(2, ref.size());
		IPulseSeq seq = (IPulseSeq) ref.get(1);

		PsTimeSlice slice = (PsTimeSlice) ((PsLoop) seq.getPsList().get(0)).getContent().get(0);
		// f1 is channel 1 and gz is channel 7, kept in insertion order.
		assertEquals(List.of(1, 7), new ArrayList<>(slice.getPsChannelMap().keySet()));
		assertEquals(1, slice.getStageIndex());
		List<PsElem> f1 = slice.getPsChannelMap().get(PsChannel.f1);
		// psType is 0 for the delay and 1 for the pulse.
		assertEquals(0, f1.get(0).psType);
		assertEquals(1, f1.get(1).psType);
		// left gives 16 and right gives 18; the default middle gives 17.
		assertEquals(16, f1.get(1).dockType);
		assertEquals(18, slice.getPsChannelMap().get(PsChannel.gz).get(0).dockType);
		assertEquals("gz", PsChannel.getChannelNameByNo(g1.channelNo));
		assertEquals("f1", PsChannel.getChannelNameByNo(acq.channelNo));
		assertEquals(List.of("ph1", "ph31"), new ArrayList<>(seq.getPhaseTable().getPhaseMap().keySet()));
		assertEquals(List.of(0, 3, 2, 1), seq.getPhaseTable().getPhaseMap().get("ph31").getArrayValue());

		PulSeqFactory.getInstance().ungetService((ServiceReference<?>) ref.get(0));
		assertEquals(List.of(ref.get(0)), ungot);
	}

	@Test
	void factoryReturnsNullWithoutService() {
		Activator.psContext = context(null);
		assertNull(PulSeqFactory.getInstance().getPsInstance());
	}

	@Test
	void channelAndDockNamesOutsideTheTablesFallBack() {
		// Every number from f1 to extern3 maps to a name that maps back to the same number.
		for (int no = PsChannel.f1; no <= PsChannel.extern3; no++) {
			assertEquals(no, PsChannel.getChannelNoByName(PsChannel.getChannelNameByNo(no)));
		}
		assertEquals(-1, PsChannel.getChannelNoByName("f5"));
		// Outside the tables a name gives -1 and a number gives "undefined".
		assertEquals("undefined", PsChannel.getChannelNameByNo(0));
		assertEquals(17, new PsPulse().getDockType("middle"));
		// An unknown align name falls back to 17, the same code as middle.
		assertEquals(17, new PsPulse().getDockType("centre"));
	}
}
