package com.solrotra.nmr.analysis.peak.others;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Area peak picking (solvent suppression) takes the largest absolute value in the dragged range. */
class PickPeakUtil1DTest {

	@Test
	void findsLargestAbsoluteValueInSwappedAndClampedRange() {
		float[] data = { 1f, 3f, -9f, 2f, 8f, 0.5f };
		// dragged right to left: bounds are swapped, a negative peak wins by magnitude
		assertEquals(2, PickPeakUtil1D.findPeakIndex(data, 5, 0));
		// start below 0 is clamped; the end index itself is scanned
		assertEquals(2, PickPeakUtil1D.findPeakIndex(data, -4, 2));
		// end past the data is clamped to the last point
		assertEquals(4, PickPeakUtil1D.findPeakIndex(data, 3, 99));
	}

	@Test
	void singlePointRangeReturnsThatPoint() {
		float[] data = { 1f, 3f, -9f, 2f, 8f, 0.5f };
		assertEquals(3, PickPeakUtil1D.findPeakIndex(data, 3, 3));
	}
}
