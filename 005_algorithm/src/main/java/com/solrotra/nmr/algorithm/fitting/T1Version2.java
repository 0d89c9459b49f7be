/*
 * Scales down each column of a 2-D spectrum by a logistic weight driven by a local
 * standard-deviation profile. step1 computes, for each column, a sliding-window STD for every row
 * and scans thresholds from 0 to twice the profile's mean. It counts how many thresholds each
 * row's STD exceeds and derives a column noise level from the most frequent count. step2 takes the
 * minimum column level as reference and multiplies each cell by a logistic of its STD that passes
 * through k0/100 at zero STD and k0 at the column's own level. step1 must run first, because step2
 * reads both its levels and its STD profiles from StepOneResult.
 */
package com.solrotra.nmr.algorithm.fitting;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.complex.Complex;

/**
 * 降噪算法：
 * 提供自适应的噪声级估计值
 *
 */
public class T1Version2 {
	/**
	 * 去ET1噪音算法
	 * 
	 * @param spec  原始数据
	 * @param sgept 频宽
	 * @return 降噪后的数据
	 */
	public static float[][] executeFitET1(float[][] spec, int sgept) {
		return execute(spec, sgept);
	}

	private static float[][] execute(float[][] spec, int sgept) {
		// Null, zero rows or zero columns return the input untouched.
		if (spec == null || spec.length == 0 || spec[0].length == 0) {
			return spec;
		}
		StepOneResult result = step1(spec, sgept);
		return step2(spec, result);
	}

	private static StepOneResult step1(float[][] spec, int sgept) {
		StepOneResult sor = new StepOneResult();

		int row = spec.length;
		int col = spec[0].length;
		sor.noiselevel_value_col = new float[col];
		sor.std = new float[col][];
		// colData is reused across columns; every row is overwritten before use.
		float[] colData = new float[row];
		float[] x = new float[row];// 记录需要降噪的数据

		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				colData[j] = spec[j][i];
			}

			// 计算STD直方图
			float[] std = findStdandardStdNoise(colData, sgept);
			// 平均值
			float mean = AlgorithmUtils.average(std);
			// The threshold step is the larger of mean/50 and twice the 50th percentile of the STD
			// profile; mean 1 and percentile 0.3 give step 0.6.
			float temp01 = 2 * mean / 100;
			float temp02 = AlgorithmUtils.percentile(std, 50) * 2;
			// 搜索范围间隔
			float max = Math.max(temp01, temp02);
			// 数组大小
			int count = 0;
			// Counts steps of max from -mean up to mean; a zero step leaves count at 0.
			// Example: mean=1, max=0.5 gives count=5 and range -1,-0.5,0,0.5,1; appending mean
			// makes its length 6.
			while (true) {
				if (max <= 0 || -mean + max * (count) > mean)
					break;
				count++;
			}
			// 搜索范围数组
			float[] range = new float[count];
			for (int m = 0; m < range.length; m++) {
				range[m] = -mean + max * m;
			}
			// 最后加一个 mean
			range = AlgorithmUtils.arraySplicing(range, mean);

			float m;
			// Fresh per column, so each x[z] ends as the number of thresholds mean + range[j] that
			// std[z] exceeds, from 0 to range.length.
			x = new float[row];
			for (int j = 0; j < range.length; j++) {
				m = mean + range[j];
				for (int z = 0; z < row; z++) {
					if (std[z] > m) {
						x[z] = x[z] + 1;
					}
				}
			}
			// 取出现次数最多的值
			float pm = findMaxCountOfArray(x);
			// 计算噪音级系数
			float p = mean;
			// For range {-1, -0.5, 0, 0.5, 1, 1} and pm = 2, pm + 2 = 4 < 6, so p = mean +
			// range[3] = mean + 0.5; otherwise the last offset gives 2 * mean.
			if (pm + 2 < range.length) {
				p += range[(int) (pm + 1)];
			} else {
				p += range[range.length - 1];
			}
			sor.noiselevel_value_col[i] = p;
			sor.std[i] = std;
		}

		return sor;
	}

	private static float[][] step2(float[][] spec, StepOneResult result) {
		int row = spec.length;
		int col = spec[0].length;

		float[] noiselevel_value_col = result.noiselevel_value_col;
		// With the minimum as reference, k0 = reference / level is about 1 for the quietest column
		// and shrinks for noisier ones; the 1e-6 keeps it above zero.
		float standard_noiselevel_value = AlgorithmUtils.min(noiselevel_value_col);

		for (int i = 0; i < col; i++) {
			float k0 = standard_noiselevel_value / noiselevel_value_col[i] + 0.000001f;
			for (int j = 0; j < row; j++) {
				// Only the real part of the complex product is written back, in place in spec.
				Complex w = logisticWithSimple(result.std[i][j], noiselevel_value_col[i], k0, k0 / 100);
				spec[j][i] = (float) w.multiply(spec[j][i]).getReal();
			}
		}
		return spec;
	}

	/**
	 * 计算某列的std直方图
	 * 
	 * @param colData 列数据
	 * @param sgept   频宽
	 * @return std直方图
	 */
	private static float[] findStdandardStdNoise(float[] colData, int sgept) {
		// Each row's STD covers a window from i - sgept to i + sgept, clipped at the column start
		// for the first sgept rows and at the column end for the last; sgept must not exceed the
		// column length.
		int length = colData.length;
		float[] std = new float[length];

		float[] temp;
		for (int i = 0; i < sgept; i++) {
			temp = AlgorithmUtils.AssigIndex_Float(colData, 0, i + sgept);
			std[i] = AlgorithmUtils.calculateSTD(temp);
		}
		for (int i = sgept; i < length - sgept; i++) {
			temp = AlgorithmUtils.AssigIndex_Float(colData, i - sgept, i + sgept);
			std[i] = AlgorithmUtils.calculateSTD(temp);
		}
		for (int i = length - sgept; i < length; i++) {
			temp = AlgorithmUtils.AssigIndex_Float(colData, i - sgept, length - 1);
			std[i] = AlgorithmUtils.calculateSTD(temp);
		}
		return std;
	}

	/**
	 * 取某个数组出现次数最多的数 计算噪音级系数
	 */
	private static float findMaxCountOfArray(float[] array) {
		// Tallies how often each distinct float value occurs.
		HashMap<Float, Integer> map = new HashMap<>();
		for (int i = 0; i < array.length; i++) {
			if (map.containsKey(array[i])) {
				int temp = map.get(array[i]);
				map.put(array[i], temp + 1);
			} else {
				map.put(array[i], 1);
			}
		}
		Collection<Integer> count = map.values();
		int max = Collections.max(count);

		float maxNumber = 0;
		// When several values share the top count, the one kept is the last met in HashMap
		// iteration order, which does not follow insertion order.
		for (Map.Entry<Float, Integer> m : map.entrySet()) {
			if (max == m.getValue()) {
				maxNumber = m.getKey();
			}
		}
		return maxNumber;
	}

	/**
	 * Logistic w(t) = 1 / (1 + (1/p0 - 1) e^(tau t)) with tau = ln((1/m0 - 1)/(1/p0 - 1)) / m, so
	 * w(0) = p0 and w(m) = m0; complex arithmetic lets the log take a negative ratio when m0
	 * exceeds 1. For m0 = 0.5, p0 = 0.005 and m = 4, tau = ln(1/199)/4 < 0, so w climbs from 0.005
	 * through 0.5 at t = 4 toward 1.
	 */
	private static Complex logisticWithSimple(float t, float m, float m0, float p0) {
		double k = 1;
		Complex tau = new Complex((k / m0 - 1) / ((1f / p0) - 1)).log().divide(m);
		return new Complex(1).divide(tau.multiply(t).exp().multiply(k / p0 - 1).add(1));
	}
}
