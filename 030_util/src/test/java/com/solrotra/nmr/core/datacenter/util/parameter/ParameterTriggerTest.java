/*
 * Runs the js triggers of ParameterTrigger directly, each after making the changed parameter
 * current in ParaJSListener as the engine does, and checks the values they derive. sw yields swhz,
 * acqfrq, np, acqtime and fidres; np is clamped to its range; nuc yields frqb, sfrq and sw. A
 * trigger that fails must leave every parameter as it was. The sw table written before all tests
 * drives the snapping of swhz. The current parameter is cleared after each test, so no test sees
 * the one before it.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.integer;
import static com.solrotra.nmr.core.datacenter.util.TestWs.string;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.TestWs;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The js triggers, called as the engine calls them: with the changed parameter current. */
class ParameterTriggerTest {

	private final ParameterTrigger trigger = new ParameterTrigger();

	@BeforeAll
	static void swTable() throws Exception {
		TestWs.home();
		// swhz table of the console: swhz, acqfrq divisor of 60 MHz, third column
		File config = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion());
		// Each row multiplies to 60,000,000, so acqfrq comes out equal to swhz: 60e6 / 15000 =
		// 4000 for the 4000 Hz row.
		Files.writeString(new File(config, "Sw.txt").toPath(), "2000 30000 0\n4000 15000 0\n5000 12000 0\n");
	}

	@AfterEach
	void noCurrent() {
		ParaJSListener.setCurrentPara(null);
	}

	private static WorkSpace acquisition1D(double sw, String... fidresMinMax) throws Exception {
		// np is bounded to [16, 65536], and fidres gets a range only when the caller passes both a
		// min and a max.
		return workspace(dbl("sw", sw), integer("swhz", 0), dbl("acqfrq", 0.0), integer("np", 16, "16", "65536"),
				dbl("acqtime", 1.0), dbl("sfrq", 400.0), dbl("fidres", 0.0, fidresMinMax), integer("dimension", 1));
	}

	private static Object value(WorkSpace ws, String name) {
		return ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, name).getValue();
	}

	private boolean fire(WorkSpace ws, String changed, java.util.function.BooleanSupplier call) {
		// The changed parameter becomes current before the call, because the triggers read it from
		// ParaJSListener, while their arguments only name the other parameters.
		ParaJSListener.setCurrentPara(ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, changed));
		return call.getAsBoolean();
	}

	@Test
	void swInPpmSetsSnappedSwhzAndTheTimingOfTheFid() throws Exception {
		WorkSpace ws = acquisition1D(9.99);

		assertTrue(fire(ws, "sw", () -> trigger._sw("swhz", "acqfrq", "np", "acqtime", "sfrq", "fidres")));

		// 9.99 ppm x 400 MHz = 3996 Hz, snapped to the 4000 Hz row (divisor 15000)
		assertEquals(4000, value(ws, "swhz"));
		assertEquals(4000.0, (double) value(ws, "acqfrq"), 1e-9);
		// np = acqtime × acqfrq = 1.0 s × 4000 Hz = 4000 points; acqtime then becomes np / acqfrq
		// + 0.2 / acqfrq = 1.00005 s, and fidres is its reciprocal.
		assertEquals(4000, value(ws, "np"));
		assertEquals(1.0 + 0.2 / 4000, (double) value(ws, "acqtime"), 1e-12);
		assertEquals(1 / (1.0 + 0.2 / 4000), (double) value(ws, "fidres"), 1e-12);
		// sw is rewritten from the snapped swhz: 4000 Hz / 400 MHz = 10.0 ppm.
		assertEquals(10.0, (double) value(ws, "sw"), 1e-12);
	}

	@Test
	void npAboveItsMaximumIsClampedBeforeAcqtimeIsDerived() throws Exception {
		WorkSpace ws = acquisition1D(10);
		ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "swhz").setValue(4000);
		ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "acqfrq").setValue(4000.0);
		ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "np").setValue(65536);
		// the value a user typed, above max 65536; the trigger runs after it is stored
		((com.solrotra.nmr.core.datacenter.parameter.ParameterInt) ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "np"))
				.setValue(70000, true, false);

		assertTrue(fire(ws, "np", () -> trigger._np("acqtime", "acqfrq", "fidres")));

		// 70000 exceeds the max of 65536 and is stored as 65536, and acqtime uses the clamped
		// value: 65536 / 4000 + 0.2 / 4000 = 16.38405 s.
		assertEquals(65536, value(ws, "np"));
		assertEquals(65536 / 4000.0 + 0.2 / 4000, (double) value(ws, "acqtime"), 1e-12);
	}

	@Test
	void npHoldingAListInsteadOfOneValueFailsTheTrigger() throws Exception {
		WorkSpace ws = acquisition1D(10);
		ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "np").setValue(Arrays.asList(1024, 2048));

		assertFalse(fire(ws, "np", () -> trigger._np("acqtime", "acqfrq", "fidres")));
		// acqtime keeps its starting 1.0 when np holds a list.
		assertEquals(1.0, (double) value(ws, "acqtime"), 0);
	}

	@Test
	void nucSetsFrqbSfrqAndSwOfItsChannelAndSwitchesNuc1() throws Exception {
		NmrGlobal.getInstance().setLockFreq(61.4);
		WorkSpace ws = workspace(string("nuc", "H1"), string("nuc1", "H1"), dbl("frqb", 0.0), dbl("frqo", 5.0),
				dbl("frqohz", 0.0), dbl("sfrq", 0.0), integer("swhz", 4000), dbl("sw", 0.0));

		assertTrue(fire(ws, "nuc", () -> trigger._nuc("frqb", "frqohz", "sfrq", "sw", "frqo", "swhz")));

		double frqb = NMRUtil.getNuclearFrq("H1", 61.4);
		assertEquals(frqb, (double) value(ws, "frqb"), 1e-12);
		// frqo is in ppm, so frqohz = frqo × frqb, and 5 ppm of a frequency in MHz gives a result
		// in Hz.
		assertEquals(5.0 * frqb, (double) value(ws, "frqohz"), 1e-9);
		double sfrq = frqb + 5.0 * frqb / 1e6;
		assertEquals(sfrq, (double) value(ws, "sfrq"), 1e-12);
		// sfrq adds the offset back in MHz (frqohz / 1e6), and sw turns swhz into ppm by dividing
		// by that sfrq.
		assertEquals(4000 / sfrq, (double) value(ws, "sw"), 1e-12);
		// the second channel moves off the observed proton
		assertEquals("C13", value(ws, "nuc1"));
	}

	@Test
	void aDerivedValueOutOfRangeLeavesEveryParameterAsItWas() throws Exception {
		// fidres may not exceed 0.5 Hz; 1 s acquisition gives about 1 Hz
		WorkSpace ws = acquisition1D(9.99, "0", "0.5");

		assertFalse(fire(ws, "sw", () -> trigger._sw("swhz", "acqfrq", "np", "acqtime", "sfrq", "fidres")));

		// fidres would come to about 1 / 1.00005 ≈ 0.99995 Hz, above the 0.5 maximum, so the
		// trigger fails and swhz, np and sw keep their starting values.
		assertEquals(0, value(ws, "swhz"));
		assertEquals(16, value(ws, "np"));
		assertEquals(9.99, (double) value(ws, "sw"), 0);
	}

	@Test
	void aTriggerRunWithoutItsParameterOrOfTheWrongTypeChangesNothing() throws Exception {
		WorkSpace ws = acquisition1D(10);
		Parameter swAsInt = integer("sw", 10);

		// An integer sw makes _sw fail, and a cleared current parameter makes _swhz fail; neither
		// call writes swhz.
		ParaJSListener.setCurrentPara(swAsInt);
		assertFalse(trigger._sw("swhz", "acqfrq", "np", "acqtime", "sfrq", "fidres"));
		ParaJSListener.setCurrentPara(null);
		assertFalse(trigger._swhz("sw", "acqfrq", "np", "acqtime", "sfrq", "fidres"));

		assertEquals(0, value(ws, "swhz"));
	}

	@Test
	void theShippedAcquisitionDefaultsDeclareOnSwTheTriggerThatFollowsIt() throws Exception {
		// 024's acquisition defaults of the Q1 console, which experiments and the configuration take
		ParameterSet shipped = new WNMRParamReader("acqupara",
				ParameterTriggerTest.class.getResourceAsStream("/resource/data/Q1/acqupara.xml")).GetParameterSet();
		WorkSpace ws = workspace(shipped.getParameters().toArray(new Parameter[0]));
		Parameter sw = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw");
		sw.setValue(10.0);

		// the declared call, e.g. _sw('swhz',...), made as the js engine makes it
		Matcher call = Pattern.compile("(\\w+)\\(([^)]*)\\)").matcher(sw.getTriggerStrings());
		assertTrue(call.find(), sw.getTriggerStrings());
		Object[] names = call.group(2).replace("'", "").split(",");
		Class<?>[] types = new Class<?>[names.length];
		Arrays.fill(types, String.class);
		Method function = ParameterTrigger.class.getMethod(call.group(1), types);
		ParaJSListener.setCurrentPara(sw);
		// invoke takes names as its varargs array, so each name becomes one String argument.
		assertEquals(true, function.invoke(trigger, names));

		// 10 ppm x 400 MHz = 4000 Hz; np follows the 2.048 s acquisition time at acqfrq 4000
		assertEquals(4000, value(ws, "swhz"));
		assertEquals(8192, value(ws, "np"));
		double acqtime = 8192 / 4000.0 + 0.2 / 4000;
		assertEquals(acqtime, (double) value(ws, "acqtime"), 1e-12);
		assertEquals(1 / acqtime, (double) value(ws, "fidres"), 1e-12);
	}
}
