/*
 * Scores a zero- and first-order phase guess for interleaved complex spectrum data by how far the
 * phased real value just before each peak differs from the value just after it. value delegates to
 * value2. For every peak pair not lying wholly in the outer thirtieths, value2 rotates the two
 * flanking points and adds the absolute difference, so a minimizer drives that sum down. The data
 * and peaks arrays are kept as given and read on each call.
 */
package com.solrotra.nmr.algorithm.simplex;

import org.apache.commons.math3.analysis.MultivariateFunction;

public class MinBLContinuity implements MultivariateFunction {

    /**
     * Interleaved real and imaginary parts: point i is data[2i], data[2i+1].
     */
    private float[] data;
    /**
     * Start and end point indices in pairs; each start needs to be at least 1 and each end at most
     * pointNum - 2 so the flanking indices stay inside data.
     */
    private int[] peaks;

    /**
     * Constructor.
     */
    public MinBLContinuity(float[] data, int[] peaks) throws IllegalArgumentException {
        if (data.length == 0) {
            throw new IllegalArgumentException("Data is empty.");
        }
        if (peaks.length == 0) {
            throw new IllegalArgumentException("Peaks info is empty. No need for calculation.");
        }
        this.data = data;
        this.peaks = peaks;
    }

    @Override
    public double value(double phase[]) {
        return value2(phase);
    }

    private double value2(double phase[]) {
        if (phase.length != 2) {
            throw new IllegalArgumentException("Phase is not correct.");
        }

        int pointNum = data.length / 2;
        int peakNum = peaks.length / 2;

        double pi180 = Math.PI / 180.0;
        double halfpi = Math.PI / 2.0;
        double twopi = Math.PI * 2.0;

        double sum = 0;
        double pContinuityValue[] = new double[2];
        for (int peakIndex = 0; peakIndex < peakNum; ++peakIndex) {
            int peakStart = peakIndex * 2; //峰开始点的索引
            int peakEnd = peakStart + 1;   //峰结束点的索引

            //过滤掉开头(1/30) 和 末尾(1/30)区域内的峰
            if (peaks[peakEnd] >= pointNum / 30 && peaks[peakStart] <= pointNum - pointNum / 30) {
                for (int t = 0; t < 2; ++t) {
                    int i = 0;
                    if (t == 0) {
                        i = peaks[peakStart] - 1;
                    } else {
                        i = peaks[peakEnd] + 1;
                    }

                    // phase[0] is the constant angle and phase[1] the angle reached at the last
                    // point, both in degrees; the angle at point i grows linearly with (i + 1) /
                    // pointNum.
                    double dANum = ((i + 1.0) / pointNum * phase[1] + phase[0]) * pi180;
                    double dSin = 0.0;
                    double dCos = 0.0;

                    int sinIndex = 0;
                    int cosIndex = 0;

                    if (dANum == 0.0) {
                        sinIndex = 0;
                        cosIndex = (int)(halfpi * 1000. + 0.5);
                        dSin = Math.sin(sinIndex / 1000.0);
                        dCos = Math.cos(cosIndex / 1000.0);
                    } else if (dANum < 0.0) {
                        // The cast truncates toward zero, leaving the angle within one turn; the
                        // next test folds it into [-π, π].
                        int n = (int)(dANum / twopi);
                        dANum -= n * twopi;
                        if (dANum < -Math.PI) {
                            dANum += twopi;
                        }
                    } else if (dANum > 0.0) {
                        int n = (int)(dANum / twopi);
                        dANum -= n * twopi;
                        if (dANum > Math.PI) {
                            dANum -= twopi;
                        }
                    }

                    // Each quadrant reduces to a sine of an angle in [0, π/2] rounded to 0.001
                    // rad; for 4 rad, folded to -2.2832, sinIndex = 858 and cosIndex = 712, giving
                    // dSin = -sin(0.858) and dCos = -sin(0.712).
                    if (dANum >= -Math.PI && dANum <= -halfpi) {      //进入象限三 Sin<0 ,Cos<=0
                        sinIndex = (int)((Math.PI + dANum) * 1000. + 0.5);
                        cosIndex = (int)((-halfpi - dANum) * 1000. + 0.5);
                        dSin = -Math.sin(sinIndex / 1000.0);
                        dCos = -Math.sin(cosIndex / 1000.0);
                    } else if (dANum > -halfpi && dANum <= 0.0) {   //进入象限四 Sin<0 Cos>0
                        sinIndex = (int)((-dANum) * 1000. + 0.5);
                        cosIndex = (int)((halfpi + dANum) * 1000. + 0.5);
                        double temp = sinIndex / 1000.0;
                        dSin = -Math.sin(sinIndex / 1000.0);
                        dCos = Math.sin(cosIndex / 1000.0);
                    } else if (dANum > 0.0 && dANum <= halfpi) {    //进入象限一 Sin>0 Cos>0
                        sinIndex = (int)(dANum * 1000. + 0.5);
                        cosIndex = (int)((halfpi - dANum) * 1000. + 0.5);
                        dSin = Math.sin(sinIndex / 1000.0);
                        dCos = Math.sin(cosIndex / 1000.0);
                    } else  {       //进入象限二 Sin>0 Cos<0
                        sinIndex = (int)((Math.PI - dANum) * 1000. + 0.5);
                        cosIndex = (int)((dANum - halfpi) * 1000. + 0.5);
                        dSin = Math.sin(sinIndex / 1000.0);
                        dCos = -Math.sin(cosIndex / 1000.0);
                    }

                    // Real part of the point rotated by e^(-i·angle): re·cos + im·sin.
                    pContinuityValue[t] = dCos * data[2 * i] + dSin * data[2 * i + 1];
                }

                sum += Math.abs(pContinuityValue[0] - pContinuityValue[1]);
            }
        }

        return sum;
    }
}
