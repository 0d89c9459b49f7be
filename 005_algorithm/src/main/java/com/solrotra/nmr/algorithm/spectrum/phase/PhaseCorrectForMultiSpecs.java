/*
 * Estimates one zero-order and one first-order phase, in degrees, shared by two complex spectra
 * given as interleaved real/imaginary floats. The real part of each spectrum is peak-picked, and a
 * Nelder-Mead simplex search is run from eight seed points to minimise a peak-continuity cost
 * built from both spectra and their peaks. The lowest-cost result whose first-order phase is under
 * 300 is kept. After that phase is applied, the zero-order phase is turned by 180 degrees if the
 * first spectrum's largest real point is negative.
 */
package com.solrotra.nmr.algorithm.spectrum.phase;

import com.solrotra.nmr.algorithm.simplex.AbstractSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.MinPeakContinuity_Specs;
import com.solrotra.nmr.algorithm.simplex.NelderMeadSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.SimplexOptimizerForPhase;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.List;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.Array2DRowFieldMatrix;
import org.apache.commons.math3.linear.FieldMatrix;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;

public class PhaseCorrectForMultiSpecs {
	/**
	 * 对两条谱线做共同的相位校正，0级相位按第一谱最高峰的符号调整
	 * 
	 * @param phaseData01 相位数据（第一谱）
	 * @param phaseData02 相位数据（第二谱）
	 * @return 第一个为0级相位，第二个为一级相位；数据为空时返回null
	 */
	public static float[] phaseCorrectForMultiSpecs(float[] phaseData01, float[] phaseData02) {
		// Null or empty input gives null rather than a phase pair.
		if (phaseData01 == null || phaseData02 == null) {
			return null;
		}
		if (phaseData01.length == 0 || phaseData02.length == 0) {
			return null;
		}
		Complex[] complexData01 = transformToComplex(phaseData01);
		Complex[] complexData02 = transformToComplex(phaseData02);
		float[] phaseResult = new float[] { 0, 0 };
		// f_1不动，f_2动
		float cwtfactor = 0.002f;
		int noiseFactor = 6;
		phaseResult = minContinuityPhaCorr_2D(complexData01, complexData02, noiseFactor, cwtfactor);// 自动相位
		int dataSize = complexData01.length;
		double[] a_num = new double[dataSize];
		Complex[] phaseDataAfterCon_01 = new Complex[dataSize];
		Complex[] phaseDataAfterCon_02 = new Complex[dataSize];
		Complex unit = new Complex(0, 1);
		double maxValue_01 = 0;
		int maxPeakIndex_01 = 0;
		double tempValue = 0;
		for (int i = 0; i < dataSize; i++) {
			// The first-order weight runs from 1/dataSize up to 1. For example, with 4 points the
			// weights are 0.25, 0.5, 0.75 and 1.0, so the applied angle is -(ph0 + ph1*weight)
			// degrees, converted to radians.
			a_num[i] = (i + 1.0) / dataSize;
			phaseDataAfterCon_01[i] = complexData01[i].multiply((unit.multiply(-Math.PI / 180.0 * (phaseResult[0] + phaseResult[1] * a_num[i]))).exp());
			tempValue = Math.abs(phaseDataAfterCon_01[i].getReal());
			// The strict comparison keeps the earliest index on ties; if every real value is zero,
			// the index stays 0.
			if (tempValue > maxValue_01) {
				maxValue_01 = tempValue;
				maxPeakIndex_01 = i;
			}
			phaseDataAfterCon_02[i] = complexData02[i].multiply((unit.multiply(-Math.PI / 180.0 * (phaseResult[0] + phaseResult[1] * a_num[i]))).exp());
			tempValue = Math.abs(phaseDataAfterCon_02[i].getReal());
		}
		// 最高峰为负时，0级相位翻转180度
		if (phaseDataAfterCon_01[maxPeakIndex_01].getReal() < 0) {
			// The flip keeps the result near zero. For example, 120 becomes -60, while 0 or -30
			// become 180 or 150.
			if (phaseResult[0] > 0) {
				phaseResult[0] -= 180;
			} else {
				phaseResult[0] += 180;
			}
		}

		return phaseResult;
	}

	/**
	 * 把数组转化成复数
	 * 
	 * @param phaseData 数组数据
	 * @return 复数数组
	 */
	private static Complex[] transformToComplex(float[] phaseData) {
		// Integer division drops an odd trailing value, so 7 floats give 3 complex points.
		int length = phaseData.length / 2;
		Complex[] complex = new Complex[length];
		for (int i = 0; i < length; i++) {
			complex[i] = new Complex(phaseData[i * 2], phaseData[i * 2 + 1]);
		}
		return complex;
	}

	private static Complex[][] getBeforPhaseComplexData(float[][] complexData, int rowNum, int colNum) {
		Complex[][] data_complex = new Complex[rowNum][colNum];// 行数，复数个数
		// 原始数据转化成复数部分
		for (int col = 0; col < rowNum; col++) {
			// Despite the loop names, the outer loop walks rows and the inner loop walks complex
			// points, reading each pair at positions 2*row and 2*row+1.
			for (int row = 0; row < colNum; row++) {
				double real = complexData[col][row * 2];
				double imaginary = complexData[col][row * 2 + 1];
				data_complex[col][row] = new Complex(real, imaginary);
			}
		}
		return data_complex;
	}

	/**
	 * 多谱相位矫正--f1不动 f2-axis
	 */
	private static float[] minContinuityPhaCorr_2D(Complex[] spectrumData01, Complex[] spectrumData02, int noiseFactor, float cwtfactor) {
		float[] phaseData_01 = new float[spectrumData01.length];
		float[] phaseData_02 = new float[spectrumData01.length];
		for (int i = 0; i < spectrumData01.length; i++) {
			phaseData_01[i] = (float) spectrumData01[i].getReal();
		}
		for (int i = 0; i < spectrumData01.length; i++) {
			phaseData_02[i] = (float) spectrumData02[i].getReal();
		}
		// Peaks come from the real parts only, with the noise and CWT factors passed straight
		// through.
		List<PeakInfo> PeakInfo_01 = PeakPicking.getPeaks_Liquid3(phaseData_01, noiseFactor, cwtfactor);
		List<PeakInfo> PeakInfo_02 = PeakPicking.getPeaks_Liquid3(phaseData_02, noiseFactor, cwtfactor);
		MinPeakContinuity_Specs calc = new MinPeakContinuity_Specs(spectrumData01, spectrumData02, PeakInfo_01, PeakInfo_02);
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(1e-2, 1e-1);
		// Starting at Float.MAX_VALUE lets the first acceptable optimum always be stored.
		double min = Float.MAX_VALUE;
		// max-num of 0级相位
		int paSeedNum0 = 2;
		// max-num of 1级相位
		int paSeedNum1 = 4;
		float[] phase = new float[2];
		for (int i1 = 0; i1 < paSeedNum0; i1++) {
			for (int j = 0; j < paSeedNum1; j++) {
				// The seeds are ph0 in {90, 180} and ph1 in {-180, -90, 0, 90}, eight starts in
				// all. The array passed to the simplex is one fifth of each seed, e.g. (18, -36)
				// for the seed (90, -180).
				float initialPh0Test = 90 * (i1 + 1);
				float initiaPh1Test = -180 + 90 * (j);
				PointValuePair optimum = null;
				AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(new double[] { initialPh0Test / 5.0f, initiaPh1Test / 5.0f }, 1, 1, 0.5, 0.5);
				optimum = optimizer.optimize(new MaxEval(100000000), new MaxIter(10000), new ObjectiveFunction(calc), GoalType.MINIMIZE, new InitialGuess(new double[] {
						initialPh0Test, initiaPh1Test }), mySimplex);// 最小值
				if (optimum != null) {
					// A run replaces the best only with a strictly smaller cost and a first-order
					// phase below 300; if no run qualifies, {0, 0} is returned.
					if (optimum.getValue().doubleValue() < min) {// 是否是更小值
						if (optimum.getFirst()[1] < 300) {

							min = optimum.getValue();
							phase[0] = (float) optimum.getFirst()[0];
							phase[1] = (float) optimum.getFirst()[1];

						}
					}
				}
			}
		}
		return phase;
	}

	/**
	 * 直接维相位矫正：取谱的两列进行多谱相位校正
	 * 
	 * @param spec 谱数据，每行为交替存放的实部和虚部
	 * @param circle1 第一列的索引
	 * @param circle2 第二列的索引
	 * @return 第一个为0级相位，第二个为一级相位
	 */
	public static float[] phaseDirectDim(float[][] spec, int circle1, int circle2) {
		int rowNum = spec.length;
		// Every row is taken to be as long as row 0, and colNum counts complex points per row.
		int colNum = spec[0].length / 2;
		Complex[][] complexData = getBeforPhaseComplexData(spec, rowNum, colNum);
		FieldMatrix<Complex> inputMatrix;
		Object ob = complexData;
		inputMatrix = new Array2DRowFieldMatrix((Complex[][]) ob);
		// After transposing, each row holds one column of spec, so circle1 and circle2 must lie in
		// [0, colNum).
		inputMatrix = inputMatrix.transpose();
		Complex[] data01 = inputMatrix.getRow(circle1);
		Complex[] data02 = inputMatrix.getRow(circle2);
		float[] phaseData_01 = new float[data01.length * 2];
		float[] phaseData_02 = new float[data02.length * 2];

		// Each selected column is interleaved again into real/imaginary floats so it can go
		// through the public two-spectrum entry point.
		for (int i = 0; i < data01.length; i++) {
			phaseData_01[2 * i] = (float) data01[i].getReal();
			phaseData_01[2 * i + 1] = (float) data01[i].getImaginary();
			phaseData_02[2 * i] = (float) data02[i].getReal();
			phaseData_02[2 * i + 1] = (float) data02[i].getImaginary();
		}

		return phaseCorrectForMultiSpecs(phaseData_01, phaseData_02);

	}

}
