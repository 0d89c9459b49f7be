package com.solrotra.nmr.analysis.util.commands.py;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The Python attenuation commands (IPyAttValueCmd service) on values worked by hand. */
class PyAttValueCmdTest {

	@Test
	void attvaleGivesThePowerForTheNewPulseWidth() throws Exception {
		// Doubling pw90 lowers the power by 20*ln(2)/2.303 = 6.02 dB.
		assertEquals(10.0 - Math.log(2.0) * 20 / 2.303, new PyAttValueCmd().attvale(10.0, 10.0, 20.0), 1e-9);
	}

	@Test
	void attvaleRejectsMissingInput() {
		Exception e = assertThrows(Exception.class, () -> new PyAttValueCmd().attvale(10.0, null, 20.0));
		assertEquals("Format error, usage: attvale(power,pw90,pw90_2)", e.getMessage());
	}
}
