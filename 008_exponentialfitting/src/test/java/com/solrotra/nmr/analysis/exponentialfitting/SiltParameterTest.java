package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltParameter;

import org.junit.jupiter.api.Test;

/** The SILT D grid spans the display limits of D, as the map's D axis does. */
class SiltParameterTest {

	@Test
	void theDGridRunsFromTheLowerToTheUpperDisplayLimit() {
		SiltParameter p = new SiltParameter();
		for (double[] limits : new double[][] { { 1, 15 }, { 20, 5 } }) {
			p.setDiffusionCoefMinMax(limits);
			double min = Math.min(limits[0], limits[1]), max = Math.max(limits[0], limits[1]);
			double[] d = p.getDiffusionCoef();
			assertEquals(min + (max - min) / 100, d[0], 1e-9);
			assertEquals(max, d[SiltParameter.PointNum - 1], 1e-9);
		}
	}
}
