/*
 * Reads the shipped Q1 smartshim3dparam.xml through SmartShim3DParamUtil and checks the D table's
 * list and item attributes and its iteration entry. It also checks that a nucleus with no table
 * gives null.
 */
package com.solrotra.nmr.instrument.smartshim3d.param;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;

class SmartShim3DParamUtilTest {

	private final String file = new File("src/main/resources/resources/Q1/config/smartshim3dparam.xml").getAbsolutePath();

	@Test
	void readsShippedParamsAndFallsBackTo4x4() {
		// The third argument is empty here, yet a table is still expected.
		Map<String, Parameter> p = SmartShim3DParamUtil.getNmrShimParam(file, "D", "");
		assertNotNull(p);
		assertEquals("5,10,20", p.get(SmartShim3DContants.PARAM_FOVX).getAttribute("list"));
		assertEquals("2,5,10", p.get(SmartShim3DContants.PARAM_DELTATIME).getAttribute("items"));
		assertTrue(p.containsKey(SmartShim3DContants.PARAM_ITERATION));
	}

	@Test
	void unknownNucleusGivesNull() {
		// A nucleus without a table gives null rather than an empty map, even with "4x4" given.
		assertNull(SmartShim3DParamUtil.getNmrShimParam(file, "C13", "4x4"));
	}
}
