/*
 * Checks that each SetSpecWidthDialog label message, once bound with NLS, ends with the value it
 * was given.
 */
package com.solrotra.nmr.analysis.util.specwidth;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.util.others.Messages;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

/** SetSpecWidthDialog shows the new width, frequency and offset through these labels. */
class SpecWidthLabelsTest {

	@Test
	void labelsShowTheirValues() {
		// NLS.bind puts the argument into {0}; the value can only be the suffix if the placeholder
		// ends the message.
		assertTrue(NLS.bind(Messages.SetSpecWidthDialog_newSpecWidthLabel, "4800").endsWith("4800"));
		assertTrue(NLS.bind(Messages.SetSpecWidthDialog_newObserveFreqLabel, "400.1300000").endsWith("400.1300000"));
		assertTrue(NLS.bind(Messages.SetSpecWidthDialog_newFrqOffsetLabel, "0.00000000").endsWith("0.00000000"));
	}
}
