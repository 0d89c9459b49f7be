/*
 * Checks getDoubleArr when the range is shorter than one step.
 */
package com.solrotra.nmr.consolecomm.shape;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CommonAlgorithmTest {

	@Test
	void rangeShorterThanOneStepGivesTheStartAlone() {
		// 0.5/1 prints as 0.5000 and is cut to 0, so the array holds only the start value 0.0.
		assertArrayEquals(new double[] { 0.0 }, CommonAlgorithm.getDoubleArr(0, 0.5, 1), 1e-12);
	}
}
