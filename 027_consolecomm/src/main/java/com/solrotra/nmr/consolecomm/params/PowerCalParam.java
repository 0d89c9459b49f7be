/*
 * One power calibration entry; getString joins nuc, freq, powerArray and gain with '*', and
 * parsePowerCalParam reads that four-field form back.
 */
package com.solrotra.nmr.consolecomm.params;

public class PowerCalParam {
	public String nuc = "1H";
	public double freq = 400;
	public String powerArray = "";
	public double gain = 80;

	/**
	 * With the defaults this gives "1H*400.0**80.0"; the empty powerArray still leaves 4 fields
	 * when split.
	 */
	public String getString() {
		return nuc + "*" + freq + "*" + powerArray + "*" + gain;
	}

	/**
	 * Returns null unless there are exactly 4 fields; a malformed number throws
	 * NumberFormatException to the caller.
	 */
	public static PowerCalParam parsePowerCalParam(String paramStr) {
		String[] paramArr = paramStr.split("\\*");
		if (paramArr.length != 4) {
			return null;
		}

		PowerCalParam pCalParam = new PowerCalParam();
		pCalParam.nuc = paramArr[0];
		pCalParam.freq = Double.parseDouble(paramArr[1]);
		pCalParam.powerArray = paramArr[2];
		pCalParam.gain = Double.parseDouble(paramArr[3]);

		return pCalParam;
	}
}
