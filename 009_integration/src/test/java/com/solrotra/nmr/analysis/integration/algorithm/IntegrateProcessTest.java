/*
 * Checks how setAllIgtRefValue picks the reference: an integral whose relative value is 1 sets the
 * scale, and otherwise the first integral's magnitude does.
 */
package com.solrotra.nmr.analysis.integration.algorithm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;

class IntegrateProcessTest {

	private static IntegralList list(IntegralData... data) {
		IntegralList l = new IntegralList();
		for (IntegralData d : data) l.addIntegral(d);
		return l;
	}

	@Test
	void relativeValuesFollowTheReferenceOrTheFirstIntegral() {
		// no integral has a relative value of +-1: the first (negative) one becomes -1
		IntegralData a = new IntegralData(0, 1, 1f, 2f, -200, 0f);
		IntegralData b = new IntegralData(0, 2, 3f, 4f, 50, 0f);
		// With no reference, the values are divided by the first one's magnitude of 200: -200
		// gives -1 and 50 gives 0.25.
		IntegrateProcess.setAllIgtRefValue(list(a, b));
		assertEquals(-1f, a.getRefValue(), 1e-6);
		assertEquals(0.25f, b.getRefValue(), 1e-6);

		// an integral marked 1 is the reference, wherever it stands
		IntegralData c = new IntegralData(0, 1, 1f, 2f, 300, 7f);
		IntegralData d = new IntegralData(0, 2, 3f, 4f, 100, 1f);
		// d, marked 1 with value 100, is the reference even in second place, so c's 300 becomes 3.
		IntegrateProcess.setAllIgtRefValue(list(c, d));
		assertEquals(1f, d.getRefValue(), 1e-6);
		assertEquals(3f, c.getRefValue(), 1e-6);
	}
}
