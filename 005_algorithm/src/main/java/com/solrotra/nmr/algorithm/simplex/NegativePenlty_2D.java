/*
 * Scores a pair of phase angles for a multivariate minimiser through the Apache Commons Math
 * MultivariateFunction interface, with lower scores meaning less negative signal. value applies
 * the same zero- and first-order phase to both complex spectra, subtracts a smoothed baseline from
 * each real part, zeroes or flips the identified peak ranges, and returns the summed squared
 * negative residue. All inputs are kept by reference from the constructor and read again on every
 * evaluation.
 */
package com.solrotra.nmr.algorithm.simplex;

import com.solrotra.nmr.algorithm.spectrum.baseline.TriDagSmooth;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;

import java.util.List;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.complex.Complex;

/**
 * 2维谱图负峰补偿目标函数
 */
public class NegativePenlty_2D implements MultivariateFunction {
    private Complex[] specData_01;//图1
    private Complex[] specData_02;//图2

    private List<PeakInfo> peakInfo_01;
    private List<PeakInfo> peakInfo_02;

    private int[] identifyResult_01;//图1峰形识别结果
    private int[] identifyResult_02;//图2峰形识别结果

    private int[] weight_01;//图1峰位置权值
    private int[] weight_02;//图2峰位置权值

    private int dataSize;

    public NegativePenlty_2D(Complex[] specData_01, Complex[] specData_02,
                             List<PeakInfo> peakInfo_01, List<PeakInfo> peakInfo_02,
                             int[] identifyResult_01, int[] identifyResult_02,
                             int[] weight_01, int[] weight_02,
                             int dataSize) {
        this.specData_01 = specData_01;
        this.specData_02 = specData_02;
        this.peakInfo_01 = peakInfo_01;
        this.peakInfo_02 = peakInfo_02;
        this.identifyResult_01 = identifyResult_01;
        this.identifyResult_02 = identifyResult_02;
        this.weight_01 = weight_01;
        this.weight_02 = weight_02;
        this.dataSize = dataSize;
    }

    @Override
    public double value(double[] phase) {
        return value2(phase);
    }

    private double value2(double[] phase) {
        // phase[0] is the zero-order angle and phase[1] the first-order angle, both in degrees.
        if (phase.length != 2)
            throw new IllegalArgumentException("Phase is not correct.");
        int startIndex = 0;
        int endIndex = 0;
        //图1计算平滑后的基线
        double[] a_num = new double[dataSize];//这里计算从0到1的步长值
        Complex unit = new Complex(0, 1);
        float[] temp_01 = new float[dataSize];
        for (int i = 0; i < dataSize; i++) {
            // Runs from 1/dataSize up to exactly 1, so the first-order term grows linearly and
            // reaches the full phase[1] at the last point. For example, dataSize 4 gives 0.25,
            // 0.5, 0.75 and 1.0. specData_01 and specData_02 must each hold at least dataSize
            // points.
            a_num[i] = (double) (i + 1) / dataSize;
            // The constant is π/180, turning degrees into radians. Multiplying by exp(-i·angle)
            // rotates the point, and only its real part is kept, as a float.
            temp_01[i] = (float) specData_01[i].multiply(unit.multiply(-0.017453292519943295 * (phase[0] + phase[1] * a_num[i])).exp()).getReal();
        }
        // The weights and the fixed value 1600 are passed unchanged to the smoother, and the
        // corrected data below takes its length from the returned baseline.
        float[] baseline_01 = TriDagSmooth.getBaseLine(temp_01, weight_01, 1600);
        //图1计算校正基线后的谱数据
        float[] FinalRealData_01 = new float[baseline_01.length];
        for (int i = 0; i < FinalRealData_01.length; i++) {
            FinalRealData_01[i] = temp_01[i] - baseline_01[i];
        }
        //图1根据峰形识别结果校正峰
        for (int i = 0; i < peakInfo_01.size(); i++) {
            // identifyResult_01 is indexed in step with peakInfo_01, so it needs at least as many
            // entries. Start and end are inclusive indices into the corrected data. Any result
            // other than 0 or -1 leaves the peak as it is.
            startIndex = peakInfo_01.get(i).getStart();
            endIndex = peakInfo_01.get(i).getEnd();
            if (identifyResult_01[i] == 0) {
                for (int j = startIndex; j <= endIndex; j++) {
                    FinalRealData_01[j] = 0;

                }
            }
            if (identifyResult_01[i] == -1) {
                for (int j = startIndex; j <= endIndex; j++) {
                    FinalRealData_01[j] = -FinalRealData_01[j];
                }
            }
        }
        //图1计算负峰面积
        double negativeArea_01 = 0;
        for (int i = 0; i < dataSize; i++) {
            // The expression is 0 for non-negative points and -2x for negative ones, so only
            // negative values add to the score. For example, x = -3 gives 6 and adds 36.
            float temp = Math.abs(FinalRealData_01[i]) - FinalRealData_01[i];
            negativeArea_01 += temp * temp;
        }
        //图2计算平滑后的基线
        float[] temp_02 = new float[dataSize];
        for (int i = 0; i < dataSize; i++) {
            temp_02[i] = (float) specData_02[i].multiply(unit.multiply(-0.017453292519943295 * (phase[0] + phase[1] * a_num[i])).exp()).getReal();
        }
        float[] baseline_02 = TriDagSmooth.getBaseLine(temp_02, weight_02, 1600);
        //图2计算校正基线后的谱数据
        float[] FinalRealData_02 = new float[baseline_02.length];
        for (int i = 0; i < FinalRealData_02.length; i++) {
            FinalRealData_02[i] = temp_02[i] - baseline_02[i];
        }
        //图2根据峰形识别结果校正峰
        for (int i = 0; i < peakInfo_02.size(); i++) {
            startIndex = peakInfo_02.get(i).getStart();
            endIndex = peakInfo_02.get(i).getEnd();
            if (identifyResult_02[i] == 0) {
                for (int j = startIndex; j <= endIndex; j++) {
                    FinalRealData_02[j] = 0;

                }
            }
            if (identifyResult_02[i] == -1) {
                for (int j = startIndex; j <= endIndex; j++) {
                    FinalRealData_02[j] = -FinalRealData_02[j];
                }
            }
        }
        //图2计算负峰面积
        double negativeArea_02 = 0;
        for (int i = 0; i < dataSize; i++) {
            float temp = Math.abs(FinalRealData_02[i]) - FinalRealData_02[i];
            negativeArea_02 += temp * temp;
        }
        // Both spectra count equally, and the same two phase values drive both of them.
        return negativeArea_01 + negativeArea_02;
    }
}
