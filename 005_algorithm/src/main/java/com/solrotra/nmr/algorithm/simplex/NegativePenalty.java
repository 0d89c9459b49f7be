/*
 * Penalizes negative intensity after a phase guess. The constructor marks every point inside a
 * peak range with weight 0. When not all peaks are positive, it also zeroes the penalty factor
 * over peaks whose sign is 0. Each value call rotates all interleaved complex points by the two
 * phase values and passes the real parts and weights to TriDagSmooth.smooth. It then sums the
 * squared doubled magnitude of each remaining negative value.
 */
package com.solrotra.nmr.algorithm.simplex;

import com.solrotra.nmr.algorithm.spectrum.baseline.TriDagSmooth;

import org.apache.commons.math3.analysis.MultivariateFunction;

public class NegativePenalty implements MultivariateFunction {

    private float[] data;
    private int[] peaks;
    /**
     * One entry per peak pair; read only when bIsAllPositive is false.
     */
    private int[] peakSigns;
    /**
     * 1 for points outside every peak range, 0 inside; handed to the smoother.
     */
    private int[] weight;
    /**
     * Multiplies each point before the penalty; 0 removes the point from the sum.
     */
    private int[] negativeArrayFactor;

    public NegativePenalty(float[] data, int[] peaks, int[] peakSigns, boolean bIsAllPositive)
       throws IllegalArgumentException {
        if (data.length == 0) {
            throw new IllegalArgumentException("Data is empty.");
        }
        this.data = data;
        this.peaks = peaks;
        this.peakSigns = peakSigns;

        // 首先设定所有平滑点的权重为1
        // 然后遍历峰位，将每个峰从起点到结束点的权重设置为0
        // 即只保留非峰位点进行平滑；peakSigns 为0 的峰区域不计入负值惩罚
        int length = data.length / 2;
        weight = new int[length];
        negativeArrayFactor = new int[length];
        for(int i = 0; i < length; i++) {
            weight[i] = 1;
            negativeArrayFactor[i] = 1;
        }

        for (int i = 0; i < peaks.length / 2; ++i) {
            int start = peaks[i*2];
            int end = peaks[i*2+1];
            // Both ends are inclusive; start and end have to lie within 0 to length - 1.
            for (int j = start; j <= end; j++) {
                weight[j] = 0;
            }
            if (bIsAllPositive == false) {
                if (peakSigns[i] == 0) {
                    for (int j = start; j <= end; j++) {
                        negativeArrayFactor[j] = 0;
                    }
                }
            }
        }
    }

    @Override
    public double value(double phase[])  {
        return value2(phase);
    }

    private double value2(double phase[])  {
        if (phase.length != 2)  {
            throw new IllegalArgumentException("Phase is not correct.");
        }

        double negativeArea = 0;

        int pointNum = data.length / 2;

        double pi180 = Math.PI / 180.0;
        double halfpi = Math.PI / 2.0;
        double twopi = Math.PI * 2.0;

        float tempPhasedData[] = new float[pointNum];
        for(int i = 0; i < pointNum; i++) {
            // Same rotation as MinBLContinuity: degrees in, angle grows linearly from phase[0] by
            // phase[1]·(i + 1) / pointNum.
            double dANum = ((i + 1.0) * phase[1] / (pointNum) + phase[0]) * pi180;
            double dSin = 0.0;
            double dCos = 0.0;

            int sinIndex = 0;
            int cosIndex = 0;

            if (dANum == 0.0) {
                sinIndex = 0;
                cosIndex = (int)(halfpi * 1000. + 0.5);
                dSin = Math.sin(sinIndex / 1000.0);
                dCos = Math.sin(cosIndex / 1000.0);
            }
            else if (dANum < 0.0) {
                int n = (int)(dANum / twopi);
                dANum -= n * twopi;

                if (dANum < -Math.PI) {
                    dANum += twopi;
                }
            }
            else if (dANum > 0.0) {
                int n = (int)(dANum / twopi);
                dANum -= n * twopi;
                if (dANum > Math.PI) {
                    dANum -= twopi;
                }
            }

            // Angles are folded to [-π, π], then sine and cosine come from a sine of a
            // quarter-turn angle rounded to 0.001 rad.
            if (dANum >= -Math.PI && dANum <= -halfpi) {
                sinIndex = (int) ((Math.PI + dANum) * 1000. + 0.5);
                cosIndex = (int) ((-halfpi - dANum) * 1000. + 0.5);
                dSin = -Math.sin(sinIndex / 1000.0);
                dCos = -Math.sin(cosIndex / 1000.0);
            } else if (dANum > -halfpi && dANum <= 0.0) {
                sinIndex = (int) (-dANum * 1000. + 0.5);
                cosIndex = (int) ((halfpi + dANum) * 1000. + 0.5);
                dSin = -Math.sin(sinIndex / 1000.0);
                dCos = Math.sin(cosIndex / 1000.0);
            } else if (dANum > 0.0 && dANum <= halfpi) {
                sinIndex = (int) (dANum * 1000. + 0.5);
                cosIndex = (int) ((halfpi - dANum) * 1000. + 0.5);
                dSin = Math.sin(sinIndex / 1000.0);
                dCos = Math.sin(cosIndex / 1000.0);
            } else {
                sinIndex = (int)((Math.PI - dANum) * 1000. + 0.5);
                cosIndex = (int)((dANum - halfpi) * 1000. + 0.5);
                dSin = Math.sin(sinIndex / 1000.0);
                dCos = -Math.sin(cosIndex / 1000.0);
            }

            tempPhasedData[i] = (float)(dCos * data[2*i] + dSin * data[2*i+1]);
        }

        // Base line correction.
        TriDagSmooth.smooth(tempPhasedData, weight, 1600);
        float[] negativeArray = new float[pointNum];
        // Copying after the smoother means any change it makes to tempPhasedData in place is what
        // gets penalized.
        System.arraycopy(tempPhasedData, 0, negativeArray, 0, pointNum);
        for (int i = 0; i < pointNum; ++i) {
            negativeArray[i] = negativeArray[i] * negativeArrayFactor[i];
            // |v| - v is 0 for v ≥ 0 and -2v otherwise, so v = -3 adds 6² = 36 and positive points
            // add nothing.
            double value = Math.abs(negativeArray[i]) - negativeArray[i];
            negativeArea += value * value;
        }

        return negativeArea;
    }
}
