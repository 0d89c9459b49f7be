/*
 * Removes a constant offset in place by subtracting the mean of the last lastCount values from
 * every element.
 */
package com.solrotra.nmr.algorithm.fid;

public class DriftCorrect {

	/**
	 * 取数据最后lastCount个点的平均值，并从所有数据点中减去
	 * 
	 * @param data
	 * @param lastCount
	 * @throws IllegalArgumentException
	 *             lastCount数据点数超出了数据点总个数
	 */
	public static void process(float[] data, int lastCount)
			throws IllegalArgumentException {
		process2(data, lastCount);
	}

	private static void process2(float[] data, int lastCount)
			throws IllegalArgumentException {
		int l = data.length;
		if (l == 0 || lastCount == 0)
			return;
		if (lastCount > l)
			throw new IllegalArgumentException("Last count is too large.");
		float sum = 0f;
		for (int i = l - lastCount; i < l; ++i)
			sum += data[i];
		// E.g. data {1,2,3,4} with lastCount 2 gives avg 3.5 and leaves {-2.5,-1.5,-0.5,0.5}.
		float avg = sum / lastCount;
		for (int i = 0; i < l; ++i)
			data[i] -= avg;
	}

}
