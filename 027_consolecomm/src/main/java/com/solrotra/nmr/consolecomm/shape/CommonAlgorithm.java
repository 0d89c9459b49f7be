package com.solrotra.nmr.consolecomm.shape;

import java.text.DecimalFormat;

/**
 * Array helpers for the shaped-pulse power calculations of this package.
 */
public class CommonAlgorithm {

	/**
	 * Returns num+1 evenly stepped values starting at minValue, where num is
	 * (max-min)/interval printed to four decimals and cut at the point. The last value is
	 * rounded to six decimals and never exceeds maxValue. For example 0, 1, 0.25 gives 0, 0.25,
	 * 0.5, 0.75, 1.
	 */
	public static double[] getDoubleArr(double minValue, double maxValue, double interval) {
		DecimalFormat df = new DecimalFormat("0.0000");
		String index = df.format((maxValue - minValue) / interval);
		int num = Integer.valueOf(index.substring(0, index.indexOf(".")));
		double[] doubleArr = new double[num + 1];
		for (int i = 0; i < doubleArr.length; i++) {
			doubleArr[i] = minValue;
			minValue += interval;
			if (i == doubleArr.length - 1) {
				df = new DecimalFormat(".000000");
				doubleArr[i] = Double.valueOf(df.format(doubleArr[i]));
			}
		}
		if (doubleArr[doubleArr.length - 1] > maxValue) {
			doubleArr[doubleArr.length - 1] = maxValue;
		}
		return doubleArr;
	}

	/** Largest magnitude in arr; arr must not be empty. */
	public static double getAbsMaxValue(double[] arr) {
		double maxValue = Math.abs(arr[0]);
		for (int i = 1; i < arr.length; i++) {
			if (Math.abs(arr[i]) > maxValue) {
				maxValue = Math.abs(arr[i]);
			}
		}
		return maxValue;
	}

	/** Each value divided by the largest magnitude, so results lie in [-1, 1]. */
	public static double[] getNormalizedResults(double[] arr) {
		double max = getAbsMaxValue(arr);
		double[] result = new double[arr.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = arr[i] / max;
		}
		return result;
	}

	public static double getSum(double[] arr) {
		double sum = 0;
		for (int i = 0; i < arr.length; i++) {
			sum += arr[i];
		}
		return sum;
	}
}
