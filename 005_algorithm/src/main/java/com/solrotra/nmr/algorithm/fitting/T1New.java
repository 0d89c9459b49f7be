/*
 * Estimates a weight for each column of a 2-D spectrum and can scale the spectrum by it.
 * calculateNoiseLevel copies the data divided by 8 and cuts each column into 8-row blocks. It
 * takes the RMS of each block and sums up the block values with a 60th percentile when there are
 * more than 32 rows, or a median otherwise. It inverts that level and min-max normalises the
 * results over all columns to [0, 1]. executeFit multiplies every column by its weight, and go is
 * a JUnit entry that loads a text matrix from disk and runs only the estimate.
 */
package com.solrotra.nmr.algorithm.fitting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * 降噪算法：
 * 提供自适应的噪声级估计值
 *
 */
public class T1New {
	@Test
	public void go() throws IOException, InterruptedException {
		System.out.println("start");

		String filePath = "G:/SpinStudioJ/去T1噪声算法/去TI最新重新翻译/spec.txt";
		File file = new File(filePath);
		if (!file.exists()) {
			System.out.println("文件不存在");
			return;
		}
		
		InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
		BufferedReader bufferedReader = new BufferedReader(read);
		String lineTxt = null;
		// Fixed buffer of 256 rows by 2048 columns; each text line fills one row, more lines or
		// values throw ArrayIndexOutOfBoundsException, and cells never read stay 0.
		float[][] spec = new float[256][2048];
		int i = 0;
		while ((lineTxt = bufferedReader.readLine()) != null) {
			// The pattern is an escaped space followed by two spaces, so the line is split at each
			// run of three consecutive spaces.
			String[] data = lineTxt.trim().split("\\   ");
			for (int j = 0; j < data.length; j++) {
				spec[i][j] = Float.valueOf(data[j]);
			}
			i++;
		}
		read.close();

		// Only the weights are computed here; the returned array is discarded and the spectrum is
		// not scaled.
		calculateNoiseLevel(spec);
		System.out.println("over");
	}

	public static float[][] executeFit(float[][] spec) {
		return executeFit2(spec);
	}

	private static float[][] executeFit2(float[][] spec) {
		float[] noiseLevel = calculateNoiseLevel(spec);
		// The input comes back unscaled when no weights exist (zero rows or a row count not
		// divisible by 8) or when the first column's weight is NaN or 0.
		if (noiseLevel == null) {
			return spec;
		} else if (Float.isNaN(noiseLevel[0])) {
			return spec;
		} else if (noiseLevel[0] == 0) {
			return spec;
		}

		int row = spec.length;
		int col = spec[0].length;
		// Scales in place, so the caller's array is both modified and returned; a column with
		// weight 0.25 is reduced to a quarter.
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				spec[j][i] = spec[j][i] * noiseLevel[i];
			}
		}
		return spec;
	}

	/**
	 * @param spec 原始数据
	 * @return 噪声噪声级数组
	 */
	private static float[] calculateNoiseLevel(float[][] spec) {
		if (spec == null || spec.length == 0) {
			return null;
		}
		// Rows must divide by 8 so the 8-row blocks tile each column exactly.
		if (spec.length % 8 != 0) {
			return null;
		}

		int row = spec.length;
		int col = spec[0].length;
		float[][] specPro = new float[row][col];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				specPro[i][j] = spec[i][j] / 8;
			}
		}

		// Because row is a multiple of 8, sgept = row / (row / 8) is always 8; 256 rows give k =
		// 32 blocks of 8 rows.
		int k = row / 8; // 8 是除数,最好是行数的因数
		int sgept = row / k; // 频宽
		float[] colData = null;
		List<Float> rmsList = null;
		float[] noiseLevel = new float[col];

		// With 256 rows the 32 sorted block RMS values give position 0.6 * 31 = 18.6, interpolated
		// between the 19th and 20th smallest.
		if (row > 32) {
			for (int i = 0; i < col; i++) {
				colData = new float[row];
				for (int m = 0; m < row; m++) {
					colData[m] = specPro[m][i];
				}

				rmsList = new LinkedList<>();
				for (int j = 0; j < row; j += sgept) {
					float rms = calculateRMS(colData, j, j + sgept);
					rmsList.add(rms);
				}

				float level = percentile(rmsList, 0.6);
				// Inverting gives quieter columns larger values before normalisation.
				noiseLevel[i] = 1 / level;
			}
		} else {
			for (int i = 0; i < col; i++) {
				colData = new float[row];
				for (int m = 0; m < row; m++) {
					colData[m] = specPro[m][i];
				}

				rmsList = new LinkedList<>();
				for (int j = 0; j < row; j += sgept) {
					float rms = calculateRMS(colData, j, j + sgept);
					rmsList.add(rms);
				}

				float level = median(rmsList);
				noiseLevel[i] = 1 / level;
			}
		}
		// 归一化：将噪声级的数值大小占噪声级中最小值与噪声级中最大值之间的数轴的位置
		float[] minMax = findMaxMinValue(noiseLevel);
		for (int i = 0; i < noiseLevel.length; i++) {
			// The column with the smallest inverted level maps to 0 and the largest to 1.
			noiseLevel[i] = (noiseLevel[i] - minMax[0]) / (minMax[1] - minMax[0]);
		}
		return noiseLevel;
	}

	/**
	 * Linear-interpolation percentile for p in [0, 1]; the list is sorted in place. For n = 5, p =
	 * 0.6: px = 2.4, giving 0.6 * d[2] + 0.4 * d[3].
	 */
	private static float percentile(List<Float> data, double p) {
		int n = data.size();
		Collections.sort(data);

		double px = p * (n - 1);
		int i = (int) Math.floor(px);
		double g = px - i;
		if (g == 0) {
			return data.get(i);
		} else {
			return (float) ((1 - g) * data.get(i) + g * data.get(i + 1));
		}
	}

	/**
	 * Sorts in place; an even size averages the two middle values, so {1, 3, 5, 7} gives 4.
	 */
	private static float median(List<Float> data) {
		float j = 0;
		Collections.sort(data);
		int size = data.size();
		if (size % 2 == 1) {
			j = (data.get((size - 1) / 2));
		} else {
			j = (float) ((data.get(size / 2 - 1) + data.get(size / 2) + 0.0) / 2);
		}
		return j;
	}

	/**
	 * Returns {min, max}; data must hold at least one element.
	 */
	private static float[] findMaxMinValue(float[] data) {
		float minValue = data[0];
		float maxValue = data[0];
		for (int i = 0; i < data.length; i++) {
			if (data[i] < minValue) {
				minValue = data[i];
			}
			if (data[i] > maxValue) {
				maxValue = data[i];
			}
		}
		return new float[] { minValue, maxValue };
	}

	/**
	 * 将数组进行方均根计算
	 * 
	 * @param data       计算的数据
	 * @param startIndex 计算的开始下标
	 * @param endIndex   计算的结束下标
	 * @return 方均根值
	 */
	private static float calculateRMS(float[] data, int startIndex, int endIndex) {
		// Mean of squares over the half-open range [startIndex, endIndex), then its square root;
		// {3, 4} gives sqrt(12.5) ≈ 3.54.
		float sum = 0;
		for (int i = startIndex; i < endIndex; i++) {
			sum = data[i] * data[i] + sum;
		}
		sum = sum / (endIndex - startIndex);
		return (float) Math.sqrt(sum);
	}
}
