/*
 * Exercises the parameter package on a small acquisition text. AcquPara parses the param elements
 * into a map. ParaCalculator turns ns, dummyscan and the arrayed parameters into scan counts, FID
 * trace numbers and the values in force at a given scan. ExprEvaluateor then evaluates expressions
 * over those values, converting units. Further tests cover rejected input, defines and watched
 * parameters, SysParameters groups saved to XML and read back, and SysParamUtil's text checks.
 */
package com.solrotra.nmr.parameters;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.parameters.util.SysParamUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParametersTest {

	/**
	 * np is 1024 points, sw is 10 in unit K, ns is 4 and dummyscan is 2. p1 holds three values in
	 * unit u, and array names p1 as the one arrayed parameter.
	 */
	private static final String ACQU = "<param name=\"np\" type=\"integer\" value=\"1024\"/>\n"
			+ "<param name=\"sw\" type=\"real\" value=\"10\" unit=\"K\"/>\n"
			+ "<param name=\"ns\" type=\"integer\" value=\"4\"/>\n"
			+ "<param name=\"dummyscan\" type=\"integer\" value=\"2\"/>\n"
			+ "<param name=\"array\" type=\"string\" value=\"p1\"/>\n"
			+ "<param name=\"p1\" type=\"real\" value=\"[1,2,3]\" unit=\"u\"/>";

	/**
	 * Every test starts from freshly parsed text, and a parse failure stops the test here.
	 */
	private static AcquPara load(String text) {
		AcquPara acqu = new AcquPara();
		assertTrue(acqu.loadAcquParas(text));
		return acqu;
	}

	/** The acquisition's path: load the parameter text, derive the scan layout and the per-scan values, evaluate. */
	@Test
	void acquisitionParametersGiveScansTracesAndTimes() {
		Map<String, Parameter> paras = load(ACQU).getParas();
		ParaCalculator calc = new ParaCalculator();
		// Worked example: ns 4 times the 3 values of p1 gives 12 scans, and the 2 dummy scans come
		// once, for 14 in all.
		assertEquals(4 * 3 + 2, calc.getTotalScanNum(paras));
		// There is one trace per p1 value, so 3.
		assertEquals(3, calc.getFidTraceNum(paras, 1, 1));
		// Trace 1 maps to scan 4·1 + 2 = 6, that is, one ns block after the dummy scans.
		assertEquals(4 * 1 + 2, calc.getScanNo4FidTraceNo(paras, 1));

		// scan 10: 8 after the dummy scans, ns digit 0, p1 digit 2
		Map<String, Parameter> single = calc.getParaValuesByScanNo(paras, new LinkedHashMap<>(), 10);
		// p1 digit 2 picks the third list value, 3.0, and the returned p1 is a single value
		// instead of an array.
		assertEquals(3.0, single.get("p1").getSingleValue());
		assertFalse(single.get("p1").IsArray());
		// Scan 1 comes before the dummy scans end, and p1 still takes its first value, 1.0.
		assertEquals(1.0, calc.getParaValuesByScanNo(paras, new LinkedHashMap<>(), 1).get("p1").getSingleValue());

		// The evaluator sees the map for scan 10, where p1 is 3.
		ExprEvaluateor eval = new ExprEvaluateor();
		eval.registerAcquParaMap(single);
		// sw 10 K -> 10000 Hz: acquisition time np/sw and dwell time 1/sw in seconds
		assertEquals(0.1024, (Double) eval.evaluate("np/sw"), 1e-12);
		assertEquals(1e-4, (Double) eval.evaluate("1/sw"), 1e-15);
		// p1 3 u -> 3e-6 s -> 3000 ns; helper functions registered by the evaluator
		assertEquals(3000L, eval.evalSeqDuration("p1"));
		// Whatever less(ns, 8) yields, larger with np's 1024 gives 1024, returned as a Double.
		assertEquals(1024.0, eval.evaluate("larger(np, less(ns, 8))"));
	}

	@Test
	void negativeDummyScansPadEveryNsBlockAndNeedArrayModeZero() {
		// The replace changes only dummyscan, the one attribute written exactly as value="2".
		Map<String, Parameter> paras = load(ACQU.replace("value=\"2\"", "value=\"-2\"")).getParas();
		ParaCalculator calc = new ParaCalculator();
		// Worked example: with a negative dummyscan, each ns block of 4 gets 2 dummy scans, which
		// makes 6 per p1 value and 18 in all.
		assertEquals((4 + 2) * 3, calc.getTotalScanNum(paras));
		assertEquals((4 + 2) * 1, calc.getScanNo4FidTraceNo(paras, 1));
		// scan 7 lies in the second padded ns block (6..11), so p1 takes its second value
		assertEquals(2.0, calc.getParaValuesByScanNo(paras, new LinkedHashMap<>(), 7).get("p1").getSingleValue());

		// With arraymode set to 1, the padded layout is refused and the total comes back as -1.
		paras.put("arraymode", ParameterFactory.creatParameter("integer", "arraymode", "1", new LinkedHashMap<>(), null, null));
		assertEquals(-1, new ParaCalculator().getTotalScanNum(paras));
	}

	@Test
	void unknownOrMismatchedArraysAndBadInputAreRejected() {
		ParaCalculator calc = new ParaCalculator();
		// p9 is not defined, so the array list names an unknown parameter.
		Map<String, Parameter> unknown = load(ACQU.replace("value=\"p1\"", "value=\"p1,p9\"")).getParas();
		assertEquals(-1, calc.getTotalScanNum(unknown));
		assertNull(calc.getParaValuesByScanNo(unknown, new LinkedHashMap<>(), 0));
		// parameters arrayed together must have the same length
		Map<String, Parameter> mismatch = load(ACQU.replace("value=\"p1\"", "value=\"(p1,np)\"")).getParas();
		assertEquals(-1, calc.getTotalScanNum(mismatch));
		assertNull(calc.getParaValuesByScanNo(null, null, 0));
		// 3 traces cannot be split into FIDs of 2
		assertEquals(-1, calc.getFidTraceNum(load(ACQU).getParas(), 1, 2));

		AcquPara acqu = load(ACQU);
		// A truncated element fails the parse, and the map ends up empty instead of keeping the
		// earlier parameters.
		assertFalse(acqu.loadAcquParas("<param name=\"np\""));
		assertTrue(acqu.getParas().isEmpty());

		ExprEvaluateor eval = new ExprEvaluateor();
		// An unknown name yields null, not an exception, and a string literal has no duration, so
		// it gives -1.
		assertNull(eval.evaluate("nosuch + 1"));
		assertEquals(-1, eval.evalSeqDuration("'text'"));
	}

	@Test
	void definesAreEvaluatedAndWatchedParametersReported() {
		ExprEvaluateor eval = new ExprEvaluateor();
		eval.registerAcquParaMap(load(ACQU).getParas());
		Map<String, Parameter> defines = new LinkedHashMap<>();
		// The define's value is the expression text np/sw, evaluated over the registered
		// parameters.
		defines.put("at", ParameterFactory.creatParameter("string", "at", "np/sw", new LinkedHashMap<>(), null, null));
		assertTrue(eval.registerEvalDefineParams(defines));
		eval.watchParameter("at");
		// Watching a parameter does not by itself count as evaluating it, but the evalSeqDuration
		// call below does.
		assertFalse(eval.isParamEvaluated());
		// Worked example: 1024 / 10000 Hz = 0.1024 s, which is 102400000 ns.
		assertEquals(102400000L, eval.evalSeqDuration("at"));
		assertTrue(eval.isParamEvaluated());

		defines.put("n", ParameterFactory.creatParameter("integer", "n", "1", new LinkedHashMap<>(), null, null));
		// Adding an integer define makes the whole registration fail.
		assertFalse(eval.registerEvalDefineParams(defines));
	}

	@Test
	void arrayedNsWrapsItsScanIndexByItsListLength() {
		Map<String, Parameter> paras = load(ACQU.replace("value=\"4\"", "value=\"[4,2]\"")).getParas();
		// scan 5: after the 2 dummy scans the ns digit is 3, past the two-element ns list
		assertEquals(2, new ParaCalculator().getParaValuesByScanNo(paras, new LinkedHashMap<>(), 5).get("ns").getSingleValue());
	}

	@Test
	void aDefineWithAScriptErrorFailsTheRegistration() {
		Map<String, Parameter> defines = new LinkedHashMap<>();
		// The script names an undefined variable, so evaluating it during registration fails.
		defines.put("bad", ParameterFactory.creatParameter("string", "bad", "nosuch + 1", new LinkedHashMap<>(), null, null));
		assertFalse(new ExprEvaluateor().registerEvalDefineParams(defines));
	}

	@Test
	void registryKeepsBoundsAndRoundTripsThroughXml(@TempDir Path dir) {
		String file = new File(dir.toFile(), "acqu.xml").getPath();
		Map<String, Parameter> group = new LinkedHashMap<>();
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		// Bounds are kept as string attributes, and np>0 is kept as a rule.
		attrs.put("min", "1");
		attrs.put("max", "65536");
		group.put("np", ParameterFactory.creatParameter("integer", "np", "1024", attrs, List.of("np>0"), null));
		SysParameters sys = SysParameters.getInstance();
		assertTrue(sys.addGroup("t-acqu", group, file));
		// A second add under the same group name is refused.
		assertFalse(sys.addGroup("t-acqu", group, file));

		// 70000 is above max 65536, so it is refused. An unknown name is refused too, and reads
		// back as null.
		assertFalse(sys.setParameter("t-acqu", "np", 70000, true));
		assertFalse(sys.setParameter("t-acqu", "nosuch", 1, true));
		assertNull(sys.getParameter("t-acqu", "nosuch"));
		assertTrue(sys.setParameter("t-acqu", "np", 2048, true));

		// Reading the file back shows that the accepted 2048, the bounds and the rule all reached
		// the XML.
		Map<String, Parameter> read = sys.readParaSetFromFile(file);
		assertEquals(2048, read.get("np").getSingleValue());
		assertEquals("65536", read.get("np").getAttributes().get("max"));
		assertEquals(List.of("np>0"), read.get("np").getRules());
		// A missing file yields null, not an empty map.
		assertNull(sys.readParaSetFromFile(new File(dir.toFile(), "none.xml").getPath()));
		// The registry is a singleton, so the test group is removed and does not reach other
		// tests.
		assertTrue(sys.removeGroup("t-acqu"));

		// text entry check used by the parameter dialogs: inclusive bounds, type-strict parsing
		assertTrue(SysParamUtil.vertifyParam("100", ParaValueType.INTEGER, 100.0, 0.0));
		// The first bound is the upper one: 100 passes, while 101 and the non-integer 1.5 fail.
		assertFalse(SysParamUtil.vertifyParam("101", ParaValueType.INTEGER, 100.0, 0.0));
		assertFalse(SysParamUtil.vertifyParam("1.5", ParaValueType.INTEGER, 100.0, 0.0));
		assertFalse(SysParamUtil.vertifyParam("x", ParaValueType.STRING, 100.0, 0.0));
		// The tooltip lists the attributes and the type one per line, sorted by key, so max comes
		// before min even though min was added first.
		assertEquals("max: 65536\nmin: 1\ntype: integer", SysParamUtil.getToolTipText(read.get("np")));
	}
}
