/*
 * Tests the helper functions that scripts reach. adaptwks copies lock frequency and solvent from
 * the global system state into the active workspace. Lookups list shape, sequence, solvent and
 * nucleus names from the system folder. A parameter suffix is mapped to the sfrq of its channel,
 * and array-valued console parameters are flattened to their first entry. home() runs once before
 * all tests so every path resolves under the test folder.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.string;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.TestWs;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The helper functions of the ParameterManager and ParaJSFunctionInConfig script modules. */
class ParameterHelperTest {

	@BeforeAll
	static void home() {
		TestWs.home();
	}

	@Test
	void adaptwksGivesTheActiveWorkspaceTheLockFrequencyAndSolventOfTheSystem() throws Exception {
		NmrGlobal.getInstance().setLockFreq(61.4);
		NmrGlobal.getInstance().setSolvent("DMSO");
		WorkSpace ws = workspace(dbl("lockfreq", 0.0), string("solvent", "CDCl3"), dbl("sw", 12.5));
		NmrDataID id = new NmrDataID(new File(TestWs.home(), "adapt.nmr").getPath(), "/");
		// adaptwks acts on the active data set, so the workspace is registered and made active
		// first; it is removed at the end so the data center keeps no leftover set for later
		// tests.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		ParameterManager.adaptwks();

		assertEquals(61.4, ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "lockfreq").getValue());
		assertEquals("DMSO", ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "solvent").getValue());
		// sw is neither lock frequency nor solvent, so it keeps its 12.5.
		assertEquals(12.5, ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sw").getValue());
		NmrDataCenter.getInstance().removeNmrDataSet(id);
	}

	@Test
	void lookupsListTheShapesSequencesAndSolventsOfTheSystem() throws Exception {
		File shapes = SystemPathManager.getShapelibPath();
		new File(shapes, "user").mkdirs();
		new File(shapes, "gauss.rf").createNewFile();
		new File(shapes, "user/mine.rf").createNewFile();
		new File(shapes, "hsine.grd").createNewFile();
		new File(SystemPathManager.getPslibPath(), "cosy.ps").createNewFile();
		new File(SystemPathManager.getDataPath(), "auto/solvents/CDCl3").mkdirs();
		ParaJSFunctionInConfig lookup = new ParaJSFunctionInConfig();

		// Pulse shapes are the .rf files, listed relative to the shape folder, so the one in user/
		// appears as user/mine.rf; the .grd file is listed only as a gradient shape.
		assertArrayEquals(new String[] { "gauss.rf", "user/mine.rf" }, lookup.getPulseShapeFromFile());
		assertArrayEquals(new String[] { "hsine.grd" }, lookup.getGShapeFromFile());
		// Pulse sequences are named without their .ps extension, and solvents are the folder names
		// under auto/solvents.
		assertArrayEquals(new String[] { "cosy" }, lookup.getPulseSequenceFromFile());
		assertArrayEquals(new String[] { "CDCl3" }, lookup.getSolventFromSystem());
		// Only the first two nuclei are fixed by the test; the list may hold more.
		assertEquals(Arrays.asList("H1", "C13"), Arrays.asList(lookup.getNucFromSystem()).subList(0, 2));
	}

	@Test
	void theSfrqOfAnIndirectSwFollowsTheChannelOfItsDimension() {
		java.util.Vector<Integer> dimFn = new java.util.Vector<>(Arrays.asList(1, 2));
		// sw1 (2nd dimension) of a 2D run on channels 1 and 2 takes sfrq1
		assertEquals("1", ParameterManager.getNucFromSpecialAcqu(ParameterManager.getAppendName("sw1"), dimFn));
		// a 2D run with the indirect dimension on channel 1 (homonuclear) takes sfrq
		assertEquals("", ParameterManager.getNucFromSpecialAcqu("1", new java.util.Vector<>(Arrays.asList(1, 1))));
		// decoupler channel 2 in D1 (suffix "3") maps back to nucleus suffix "1"
		assertEquals("1", ParameterManager.getNucFromSpecialAcqu("3", new java.util.Vector<>(Arrays.asList(12))));
	}

	@Test
	void consoleArrayParametersBecomeTheirFirstValue() {
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> console = new LinkedHashMap<>();
		console.put("ns", new com.solrotra.nmr.consolecomm.parameter.ParameterInt("ns", Arrays.asList(8, 16), null, null, null));
		console.put("nuc", new com.solrotra.nmr.consolecomm.parameter.ParameterString("nuc", Arrays.asList("H1", "C13"), null, null, null));

		// The map is changed in place: ns [8, 16] becomes 8 and nuc [H1, C13] becomes H1.
		ParameterManager.convertConsoleParaMap2Single(console);

		assertEquals(8, console.get("ns").getValue());
		assertEquals("H1", console.get("nuc").getValue());
	}
}
