/*
 * Tests the data-center API end to end: workspaces built from four parameter sets, and the
 * singleton center with its active workspace. It also covers value checks, lookup that ignores
 * case, array and long values, decimal text under any locale, sorting, cloning and the multiplet
 * string round trip.
 */
package com.solrotra.nmr.core.datacenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DataCenterApiTest {

	/**
	 * Every workspace here starts with the same four empty sets, named as shown, and each test
	 * adds parameters afterwards.
	 */
	private static WorkSpace newWorkSpace(String name) throws Exception {
		return new WorkSpace(name, new ParameterSet("acqupara"), new ParameterSet("acquparas"),
				new ParameterSet("procpara"), new ParameterSet("procparas"));
	}

	/**
	 * An integer ns of 8, bounded by min 1 and max 64, so values out of range can be tried.
	 */
	private static Parameter ns() {
		LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		attributes.put("min", "1");
		attributes.put("max", "64");
		return ParameterFactory.creatParameter("integer", "ns", "8", attributes, null, null);
	}

	@Test
	void activeWorkspaceOfTheDataCenterCarriesParameters() throws Exception {
		WorkSpace ws = newWorkSpace("ws1");
		assertTrue(ws.addParameter(ParaType.ACQU, ns()));
		assertTrue(ws.addParameter(ParaType.ACQU, ParameterFactory.creatParameter("integer", "dimension", "2", null, null, null)));

		// The center is one instance for the whole process, so the id registered here is removed
		// in finally to keep other tests independent.
		NmrDataCenter center = NmrDataCenter.getInstance();
		NmrDataID id = new NmrDataID("/data/job.nmr", "exp1");
		assertTrue(center.addNmrDataSet(id, ws));
		try {
			// Ids are matched after trimming path and name, so this spaced id equals the
			// registered one and a second data set is refused.
			assertFalse(center.addNmrDataSet(new NmrDataID("/data/job.nmr ", " exp1"), newWorkSpace("other")));
			assertTrue(center.setActiveNmrDataSet(new NmrDataID(" /data/job.nmr ", "exp1")));
			WorkSpace active = center.getActiveWorkSpace();
			assertSame(ws, active);
			// "NS" in upper case still finds ns, because name lookup ignores case.
			assertTrue(active.setParameter(ParaStatus.ACTIVE, ParaType.ACQU, "NS", "16"));
			assertEquals(16, active.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "ns").getIntValue());
			// the status set holds its own copy, untouched by the active one
			assertEquals(8, active.getParameter(ParaStatus.STATUS, ParaType.ACQU, "ns").getIntValue());
			// no "procdim": the processing dimension falls back to the acquisition one
			assertEquals(Dimension.DIM_2, active.getDimension(ParaType.PROC));
		} finally {
			// Clears the active set and removes the id, so later tests start from an empty center.
			center.setActiveNmrDataSet(null);
			center.removeNmrDataSet(id);
		}
	}

	@Test
	void rejectedValuesKeepTheOldValue() throws Exception {
		// ns is placed in a set so that the set's read-only flag can be tried on it.
		Parameter ns = ns();
		ParameterSet set = new ParameterSet("acqupara");
		set.addParameter(ns);

		assertFalse(ns.setValue("128"));   // above max
		assertFalse(ns.setValue("eight")); // not an integer
		ns.setReadOnly(true);
		assertFalse(ns.setValue("4"));
		ns.setReadOnly(false);
		set.setReadOnly(true);
		assertFalse(ns.setValue("4"));     // read-only parent set
		// Four refusals in a row leave the first value, 8.
		assertEquals(8, ns.getIntValue());

		assertTrue(ns.setValue("4", true, false)); // forced passes read-only
		assertFalse(ns.setValue("0", true, false)); // but not the bounds
		// 0 is below the min of 1, so the value stays at the 4 set by the forced call.
		assertEquals(4, ns.getIntValue());
	}

	@Test
	void lookupIgnoresCaseAndMissingNamesGiveNothing() throws Exception {
		ParameterSet set = new ParameterSet("procpara");
		assertTrue(set.addParameter(ParameterFactory.creatParameter("real", "SW", "5000", null, null, null)));
		// "sw" clashes with "SW" because names ignore case, so the second add fails and the set
		// keeps one entry, SW with 5000.
		assertFalse(set.addParameter(ParameterFactory.creatParameter("real", "sw", "1", null, null, null)));
		assertEquals(1, set.size());
		assertEquals(5000.0, set.getParameter("sw").getDoubleValue());
		assertNull(set.getParameter("si"));
		assertEquals(-1, set.getParameterIndex("si"));

		WorkSpace ws = newWorkSpace("ws2");
		// Setting a name the set lacks returns false instead of adding it.
		assertFalse(ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "si", "1024"));
		// A set name that was not given to the constructor gives null.
		assertNull(ws.getParameterSet("fidshowparas"));
		assertFalse(NmrDataCenter.getInstance().setActiveNmrDataSet(new NmrDataID("/data/none.nmr", null)));
	}

	@Test
	void arrayValuesRoundTripThroughTheParameterList() {
		// The uneven spacing in "[1.5, 2,3]" must still give three reals and mark the parameter as
		// an array.
		Parameter o1 = ParameterFactory.creatParameter("real", "o1p", "[1.5, 2,3]", null, null, null);
		assertTrue(o1.IsArray());
		ParameterSet set = new ParameterSet("procpara");
		set.addParameter(o1);
		String text = set.getParalist().get("o1p");
		// The list text is written without spaces and with each value as a double, so 2 becomes
		// 2.0. Parsing that text again gives the same values.
		assertEquals("[1.5,2.0,3.0]", text);
		assertEquals(o1.getValue(), ParameterFactory.creatParameter("real", "o1p", text, null, null, null).getValue());
		// a one-item list is a single value
		assertFalse(ParameterFactory.creatParameter("real", "o1p", "[5]", null, null, null).IsArray());
	}

	@Test
	void workspaceCloneIsDeepAndGetsItsOwnIndex() throws Exception {
		WorkSpace ws = newWorkSpace("ws3");
		ws.addParameter(ParaType.PROC, ParameterFactory.creatParameter("integer", "si", "1024", null, null, null));

		// The clone must get a fresh workspace index and its own parameter sets, so a change to
		// one stays out of the other: si is 2048 in the copy and 1024 in the original.
		WorkSpace copy = ws.clone();
		assertNotEquals(ws.getWorkSpaceIndex(), copy.getWorkSpaceIndex());
		assertNotSame(ws.getParameterSet("procpara"), copy.getParameterSet("procpara"));
		assertTrue(copy.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "si", "2048"));
		assertEquals(1024, ws.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "si").getIntValue());
		assertEquals(2048, copy.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "si").getIntValue());
	}

	@Test
	void longValuesAboveTwoToTheFiftyThirdKeepEveryDigit() throws Exception {
		// 9007199254740993 is 2^53+1 and 9007199254740995 is 2^53+3. Neither fits a double
		// exactly, so keeping every digit shows the values are parsed as longs.
		Parameter single = ParameterFactory.creatParameter("long", "big", "9007199254740993", null, null, null);
		assertEquals(9007199254740993L, single.getValue());
		assertEquals(9007199254740993L, single.getLongValue());
		Parameter list = ParameterFactory.creatParameter("long", "bigs", "[9007199254740993, 9007199254740995]", null, null, null);
		assertArrayEquals(new long[] { 9007199254740993L, 9007199254740995L }, list.getArrayLongValue());
	}

	@Test
	void decimalTextUsesAPointWhateverTheDefaultLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German default uses a comma as the decimal separator, and the text forms must not
		// pick it up.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The string value of a real comes out with two decimals, so 3.14159 becomes "3.14"
			// with a point.
			assertEquals("3.14", ParameterFactory.creatParameter("real", "sw", "3.14159", null, null, null).getStringValue());
			double[] integral = new QnmrIntegralData(1, 7.2612f, 7.1f, 12.345, 1f, 3).integralDataToDoubleArray();
			// Widened to a double, the float 7.2612f is not exactly 7.2612, and the gap is far
			// above 1e-9. A match means the value was rounded to a short decimal form, and 12.345
			// comes back with two decimals as 12.35.
			assertEquals(7.2612, integral[2], 1e-9);
			assertEquals(12.35, integral[6], 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void descendingNumberSortReversesTheNumbersWithinASpectrum() {
		IntegralList integrals = new IntegralList();
		// Both integrals share the first value 1, which is also the value passed to sortIntegral,
		// and with false the higher number 2 comes first.
		integrals.addIntegral(new IntegralData(1, 1, 5f, 4f, 1.0, 1f));
		integrals.addIntegral(new IntegralData(1, 2, 3f, 2f, 1.0, 1f));
		integrals.sortIntegral(1, false);
		assertEquals(2, integrals.getIntegrals().get(0).getIntNo());

		PeakList peaks = new PeakList();
		peaks.addPeak(new PeakData(1, 1, 5f, 1.0));
		peaks.addPeak(new PeakData(1, 2, 3f, 1.0));
		peaks.sortPeaks(1, false);
		assertEquals(2, peaks.getPeaks().get(0).getPeakNo());
	}

	@Test
	void aCloneDoesNotRefillTheArrayTheOriginalReturned() throws Exception {
		FidData fid = new FidData("fid");
		fid.addTrace(new float[] { 1f, 2f }, new float[] { 0f, 0f });
		float[][][] rows = fid.toArray();

		AbstractFidSpectrumData copy = fid.clone();
		copy.getTrace(0).setTraceData(new float[] { 5f, 6f }, new float[] { 0f, 0f });
		copy.toArray();
		// rows was handed out by toArray before the clone. If the clone shared that buffer, its
		// refill would put 5 there, so the first value must still be 1.
		assertEquals(1f, rows[0][0][0]);
	}

	@Test
	void multipletsReadBackFromTheirPaddedStringForm() {
		MultipletData multiplet = new MultipletData();
		multiplet.setPeakIndexList(new ArrayList<>(Arrays.asList(3, 4)));
		multiplet.setCouplingConstantList(new ArrayList<>(Arrays.asList(7.5f)));
		multiplet.setElementIdList(new ArrayList<>(Arrays.asList("H1")));
		// The second multiplet has one peak and empty coupling and element lists, so items of
		// different lengths share one string array.
		MultipletData shorter = new MultipletData();
		shorter.setPeakIndexList(new ArrayList<>(Arrays.asList(5)));
		shorter.setCouplingConstantList(new ArrayList<>());
		shorter.setElementIdList(new ArrayList<>());
		MultipletList list = new MultipletList();
		list.addMultipletData(multiplet);
		list.addMultipletData(shorter);

		List<MultipletData> back = list.stringArrayToMultipletList(list.multipletListToStringArray());
		assertEquals(Arrays.asList(3, 4), back.get(0).getPeakIndexList());
		assertEquals(Arrays.asList(7.5f), back.get(0).getCouplingConstantList());
		assertEquals(Arrays.asList("H1"), back.get(0).getElementIdList());
		assertEquals(Arrays.asList(5), back.get(1).getPeakIndexList());
		// Empty lists must come back empty, with no padding left over from the longer item.
		assertTrue(back.get(1).getElementIdList().isEmpty());
	}
}
