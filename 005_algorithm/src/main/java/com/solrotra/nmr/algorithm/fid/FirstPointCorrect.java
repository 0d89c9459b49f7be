/*
 * Scales the start of a float array in place by a factor: real scales element 0, complex scales
 * elements 0 and 1.
 */
package com.solrotra.nmr.algorithm.fid;

public class FirstPointCorrect {

	/**
	 * 实数首点校正
	 * 
	 * @param data
	 * @param factor
	 *            校正因子ratio
	 */
	public static void real(float[] data, float factor) {
		real2(data, factor);
	}

	private static void real2(float[] data, float factor) {
		if (data.length == 0)
			return;
		data[0] *= factor;
	}

	/**
	 * 复数首点校正
	 * 
	 * @param data
	 * @param factor
	 *            校正因子ratio
	 */
	public static void complex(float[] data, float factor) {
		complex2(data, factor);
	}

	private static void complex2(float[] data, float factor) {
		// Arrays shorter than two elements are left unchanged.
		if (data.length < 2)
			return;
		data[0] *= factor;
		data[1] *= factor;
	}
}
