/*
 * Tests three XML parameter formats: WNMR parameter sets, UI page sets with nested groups, and
 * conversion-rule sets. For each format, a writer saves a set under the temporary directory and
 * the matching reader loads it back, and every field is compared. Hand-written XML shows what the
 * readers keep, flatten or drop. Missing files, unclosed XML, values that fail to parse and
 * unknown types make GetParameterSet return null.
 */
package com.solrotra.nmr.io.datainout;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.datainout.commonread.ConvertParaXMLReader;
import com.solrotra.nmr.io.datainout.commonread.UIParamReader;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.io.datainout.commonwrite.ConvertParaXMLWriter;
import com.solrotra.nmr.io.datainout.commonwrite.UIParamWriter;
import com.solrotra.nmr.io.datainout.commonwrite.WNMRParamWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParamFileTest {
	@TempDir
	Path dir;

	/**
	 * attrs alternates attribute name and value; the LinkedHashMap keeps their order, and an odd
	 * count throws ArrayIndexOutOfBoundsException. type, such as "real", "integer" or "string",
	 * selects the Parameter subclass that creatParameter returns.
	 */
	private static Parameter para(String type, String name, String value, List<String> rules, String trig,
			String... attrs) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < attrs.length; i += 2)
			map.put(attrs[i], attrs[i + 1]);
		return ParameterFactory.creatParameter(type, name, value, map, rules, trig);
	}

	/**
	 * Writes the XML into the test's temporary directory and returns its path, as the readers take
	 * a String.
	 */
	private String write(String name, String xml) throws Exception {
		Path p = dir.resolve(name);
		Files.writeString(p, xml);
		return p.toString();
	}

	@Test
	void wnmrSetWrittenReadsBackEqual() {
		ParameterSet set = new ParameterSet("acqupara");
		set.addParameter(para("real", "sw", "20.5", List.of("sw > 0"), "ns > 0", "unit", "ppm", "min", "0", "max", "100"));
		// The bracketed value shows how an integer array is given as text.
		set.addParameter(para("integer", "ns", "[1, 2, 3]", null, null));
		set.addParameter(para("string", "solvent", "CDCl3", null, null, "readonly", "true"));
		// The "sub" directory does not exist yet, so a true result below means saveParaSet created
		// it.
		String path = dir.resolve("sub/wnmracqu").toString();

		assertTrue(new WNMRParamWriter().saveParaSet(path, set));
		ParameterSet back = new WNMRParamReader(path).GetParameterSet();

		assertEquals("acqupara", back.getName());
		assertEquals(3, back.size());
		// Type, value, attribute map, rule list and trigger must all survive the round trip for
		// each of the three parameters.
		for (Parameter p : set.getParameters()) {
			Parameter q = back.getParameter(p.getName());
			assertEquals(p.getType(), q.getType());
			assertEquals(p.getValue(), q.getValue());
			assertEquals(p.getAttributes(), q.getAttributes());
			assertEquals(p.getRules(), q.getRules());
			assertEquals(p.getTrigger(), q.getTrigger());
		}
	}

	@Test
	void wnmrHandWrittenFileIsFlattenedWithRulesAndTrig() throws Exception {
		// si sits inside a nested group; lost sits under an element that is not a group; wdw has
		// no type; the last param has no name.
		String path = write("wnmrproc", "<group name=\"procpara\">"
				+ "<group name=\"fft\"><param name=\"si\" type=\"integer\" value=\"8192\" trigger=\"x\">"
				+ "<rule>si &gt; 0</rule><rule>si &lt; 65536</rule><trig>np &gt; 0</trig></param></group>"
				+ "<other><param name=\"lost\" type=\"real\" value=\"1\"/></other>"
				+ "<param name=\"wdw\" value=\"EM\"/><param/></group>");

		ParameterSet set = new WNMRParamReader(path).GetParameterSet();

		assertEquals("procpara", set.getName());
		// Only si and wdw are kept: the nested group is flattened into the set, while the param
		// under "other" and the unnamed param are dropped.
		assertEquals(2, set.size());
		Parameter si = set.getParameter("si");
		assertEquals(8192, si.getValue());
		assertEquals(List.of("si > 0", "si < 65536"), si.getRules());
		// The trig element, not the trigger attribute "x", supplies the trigger.
		assertEquals("np > 0", si.getTrigger());
		assertEquals(ParaValueType.STRING, set.getParameter("wdw").getType());
		assertNull(set.getParameter("lost"));
	}

	@Test
	void wnmrErrorsGiveNoSet() throws Exception {
		// The four cases are a missing file, unclosed XML, "abc" as an integer and an unknown type
		// "complex"; each one gives null rather than a partial set.
		assertNull(new WNMRParamReader(dir.resolve("missing").toString()).GetParameterSet());
		assertNull(new WNMRParamReader(write("broken", "<group name=\"a\"><param")).GetParameterSet());
		String badValue = write("bad", "<group name=\"a\"><param name=\"ns\" type=\"integer\" value=\"abc\"/></group>");
		assertNull(new WNMRParamReader(badValue).GetParameterSet());
		String badType = write("badtype", "<group name=\"a\"><param name=\"ns\" type=\"complex\" value=\"1\"/></group>");
		assertNull(new WNMRParamReader(badType).GetParameterSet());
	}

	@Test
	void uiSetKeepsGroupsThroughWriteAndRead() throws Exception {
		NmrDataSet root = new NmrDataSet("page");
		NmrDataSet acq = new NmrDataSet(root, "acquisition");
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		attrs.put("label", "Scans");
		acq.addNmrData(new ParameterString("NS", "", attrs, null, null));
		root.addNmrData(acq);
		String path = dir.resolve("ui.xml").toString();

		assertTrue(new UIParamWriter().saveParaSet(path, root));
		NmrDataSet back = new UIParamReader(path).GetParameterSet();

		assertEquals("page", back.getName());
		NmrData group = back.getNmrData("acquisition");
		assertInstanceOf(NmrDataSet.class, group);
		// The parameter was added as "NS" but is found as "ns" after the round trip.
		NmrData ns = ((NmrDataSet) group).getNmrData("ns");
		assertEquals("Scans", ns.getAttribute("label"));
	}

	@Test
	void uiHandWrittenTextSkipsUnnamedAndErrorsGiveNoSet() throws Exception {
		String xml = "<group name=\"p\" title=\"T\"><param name=\"sw\" unit=\"ppm\"/><param unit=\"x\"/>"
				+ "<group><param name=\"lost\"/></group></group>";
		NmrDataSet set = new UIParamReader(write("ui.xml", xml)).GetParameterSet();
		assertEquals("T", set.getAttribute("title"));
		// Only sw counts: the param without a name and the nameless group, with its content, are
		// left out.
		assertEquals(1, set.size());
		assertEquals("ppm", set.getNmrData("sw").getAttribute("unit"));

		assertNull(new UIParamReader(dir.resolve("missing").toString()).GetParameterSet());
		assertNull(new UIParamReader(write("broken.xml", "<group name=\"p\">")).GetParameterSet());
	}

	@Test
	void convertRulesWrittenReadBackAndErrorsGiveNoSet() throws Exception {
		ParameterSet rules = new ParameterSet("varian2wnmr");
		// In a rule set the value is an expression held as plain text, so it reads back unchanged
		// as "sw/sfrq".
		rules.addParameter(new ParameterString("sw", "sw/sfrq", null, null, null));
		String path = dir.resolve("convert/rules.xml").toString();

		assertTrue(new ConvertParaXMLWriter().saveParaSet(path, rules));
		ParameterSet back = new ConvertParaXMLReader(path).GetParameterSet();

		assertEquals("varian2wnmr", back.getName());
		assertEquals("sw/sfrq", back.getParameter("sw").getValue());
		assertNull(new ConvertParaXMLReader(new File(dir.toFile(), "none.xml").getPath()).GetParameterSet());
		assertNull(new ConvertParaXMLReader(write("bad.xml", "<group name=\"x\"><param>")).GetParameterSet());
	}
}
