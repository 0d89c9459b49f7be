package com.solrotra.nmr.process.diagram2d.algorithm;

/**
 * Noise level of 2D data and its removal from a trace, for the stacked display.
 */
public class Arithmetic {

	/**
	 * Noise as the standard deviation of all values.
	 */
	public static double calculateNoise(float[][] datas) {
		double sum = 0;
		double sumSq = 0;
		long n = 0;
		for (float[] trace : datas) {
			for (float v : trace) {
				sum += v;
				sumSq += (double) v * v;
				n++;
			}
		}
		if (n == 0) {
			return 0;
		}
		double mean = sum / n;
		return Math.sqrt(Math.max(0, sumSq / n - mean * mean));
	}

	/**
	 * Copy of the trace with every value whose size is within the noise set to 0.
	 */
	public static float[] elimateNoiseData(float[] data, double noise) {
		float[] result = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = Math.abs(data[i]) <= noise ? 0 : data[i];
		}
		return result;
	}
}
