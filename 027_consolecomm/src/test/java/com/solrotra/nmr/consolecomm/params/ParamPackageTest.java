/*
 * Round-trips console parameter classes through their pipe-separated string form, their byte form
 * and their XML form. The cases cover wide numbers, ampersands in paths and short fixed-width
 * text.
 */
package com.solrotra.nmr.consolecomm.params;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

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
		// Fields are joined by "|" and doubles are written with ten decimals, so 61.4081234
		// becomes 61.4081234000 and 12.5 becomes 12.5000000000.
		assertEquals("537334307|61.4081234000|-3|40|12.5000000000|5|3", pkg);
		LockParam back = LockParam.parseLockParam(pkg);
		assertEquals(61.4081234, back.lockFreq, 0);
		assertEquals(-3, back.lockPwr);
		assertEquals(12.5, back.lockPhase, 0);
		// A string with too few fields parses to null, not to a partly filled parameter.
		assertNull(LockParam.parseLockParam("1|2|3"));
	}

	@Test
	void bytePackageDecodesIntoFreshParam() {
		LockParam p = sample();
		byte[] data = p.getByteData();
		// The byte form uses fixed field widths that add up to 28 bytes.
		assertEquals(4 + 8 + 2 + 2 + 8 + 2 + 2, data.length);
		LockParam back = new LockParam();
		// setParamByByteData returns how many bytes it consumed, and that must be the whole array.
		assertEquals(data.length, back.setParamByByteData(data));
		assertEquals(p.getString(), back.getString());
	}

	@Test
	void expInfoWithAmpersandInPathParsesBack() {
		ExpInfoParam p = new ExpInfoParam();
		// 3000000000 is above the int maximum of 2147483647, so expNo must stay a long through
		// writing and parsing.
		p.expNo = 3000000000L;
		// The "&" has to be written as an entity for the wrapped text to parse as XML and give
		// back the same path.
		p.nmrFilePath = "/data/R&D/1.nmr";
		List<ExpInfoParam> back = ExpInfoParam.parseParams("<exps>\n" + p.getString() + "\n</exps>");
		assertEquals(3000000000L, back.get(0).expNo);
		assertEquals("/data/R&D/1.nmr", back.get(0).nmrFilePath);
	}

	@Test
	void acquireInfoWithAmpersandInPathParsesBack() {
		AcquireInfoParam p = new AcquireInfoParam();
		p.expPath = "/data/R&D/1.nmr";
		p.currScanNo = 2;
		AcquireInfoParam back = AcquireInfoParam.parseParams("<exps>\n" + p.getString() + "\n</exps>");
		assertEquals("/data/R&D/1.nmr", back.expPath);
		assertEquals(2, back.currScanNo);
	}

	@Test
	void shortHardwareTagKeepsNoDefaultBytes() {
		String[] fields = new InsParam().getString().split("\\|");
		fields[0] = "Q2";
		// The hardware tag is replaced by the two characters "Q2". After its padding is trimmed,
		// nothing of the default tag may remain.
		InsParam back = InsParam.parseInsParam(String.join("|", fields));
		assertEquals("Q2", new String(back.hardtag).trim());
	}

	@Test
	void changerMessageParsesBack() {
		AutoSampleInfoParam p = new AutoSampleInfoParam();
		p.operation = 3;
		p.errorNo = 6;
		p.sectionNo = 1;
		p.sampleNo = 3;
		AutoSampleInfoParam back = AutoSampleInfoParam.parseAutoSampleInfoParam(p.getString());
		assertEquals(6, back.errorNo);
		assertEquals(1, back.sectionNo);
	}

	@Test
	void automationSlotIsWritten() {
		AutomationInfoParam p = new AutomationInfoParam();
		p.slot = 4;
		// The automation string is read by the experiment-info parser, so both classes must write
		// slot the same way.
		assertEquals(4, ExpInfoParam.parseParams("<exps>\n" + p.getString() + "\n</exps>").get(0).slot);
	}
}
