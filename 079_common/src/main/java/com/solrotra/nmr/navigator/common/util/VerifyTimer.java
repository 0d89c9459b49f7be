/*
 * Keeps the last verification time process-wide, starting from class load.
 */
package com.solrotra.nmr.navigator.common.util;

public class VerifyTimer {

	private static long verifyTime = System.currentTimeMillis();

	public static void setVerifyTime(long currTime) {
		verifyTime = currTime;
	}

	public static boolean isOverTime(long currTime) {
		// Exactly 300,000 ms (five minutes) does not yet count as over.
		if (currTime - verifyTime > 5 * 60 * 1000) {
			return true;
		}
		return false;
	}
}
