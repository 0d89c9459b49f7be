package com.solrotra.nmr.consolecomm.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The string and binary package forms of a console parameter.
 */
class ParamPackageTest {

	private static LockParam sample() {
		LockParam p = new LockParam();
		p.lockFreq = 61.4081234;
		p.lockPwr = -3;
		p.lockGain = 40;
		p.lockPhase = 12.5;
		return p;
	}

	@Test
	void stringPackageParsesBack() {
		LockParam p = sample();
		String pkg = p.getString();
		assertEquals("537334307|61.4081234000|-3|40|12.5000000000|5|3", pkg);
		LockParam back = LockParam.parseLockParam(pkg);
		assertEquals(61.4081234, back.lockFreq, 0);
		assertEquals(-3, back.lockPwr);
		assertEquals(12.5, back.lockPhase, 0);
		assertNull(LockParam.parseLockParam("1|2|3"));
	}

	@Test
	void bytePackageDecodesIntoFreshParam() {
		LockParam p = sample();
		byte[] data = p.getByteData();
		assertEquals(4 + 8 + 2 + 2 + 8 + 2 + 2, data.length);
		LockParam back = new LockParam();
		assertEquals(data.length, back.setParamByByteData(data));
		assertEquals(p.getString(), back.getString());
	}
}
