/*
 * Computes magnetization profiles for a shaped pulse over a set of frequency offsets fixed at
 * construction, rotating a start vector through one rotation per amplitude step. The constructor
 * converts amplitudes and offsets from Hz to angular frequency. Each solve call supplies the phase
 * array and step length and returns a 3-by-N matrix with rows x, y and z, starting from z, or from
 * x for solveBlochFunctionForRefocusing.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class CalcBlochFunction {

    double[] w1 = null;

    double w0;

    double wrf;

    double[] wrf2;

    double timeStep;

    /**
     * When true, each profile starts from x instead of z; it is true only while
     * solveBlochFunctionForRefocusing runs.
     */
    boolean forRefocusing = false;

    public CalcBlochFunction(double[] b1t, double pulseLength,
                             double[] calcRange, boolean isSpecReverse) {
        w1 = new double[b1t.length];
        for (int i = 0; i < b1t.length; i++) {
            w1[i] = b1t[i] * 2 * Math.PI;
        }

        w0 = 400 * Math.pow(10, 6) * 2 * Math.PI;
        wrf = w0;
        wrf2 = new double[calcRange.length];
        int direction = 1;
        // Reversal negates every offset, mirroring the profile about zero.
        if (isSpecReverse) {
            direction = -1;
        }
        for (int i = 0; i < wrf2.length; i++) {
            // Offsets are stored as w0 plus the angular offset; computeBlochFunction subtracts w0
            // again, so only calcRange matters.
            wrf2[i] = wrf + (direction * calcRange[i] * 2 * Math.PI);
        }
    }

    public RealMatrix solveBlochFunctionForRefocusing(double[] pht, double timeStep) {
        // The flag is cleared afterwards, so later normal calls on this instance start from z.
        forRefocusing = true;
        try {
            return solveBlochFunction(pht, timeStep);
        } finally {
            forRefocusing = false;
        }
    }

    public RealMatrix solveBlochFunction(double[] pht, double timeStep) {
        return computeBlochFunction(pht, timeStep);
    }

    private RealMatrix computeBlochFunction(double[] pht, double timeStep) {
        double[] offset = new double[wrf2.length];
        for (int i = 0; i < offset.length; i++) {
            offset[i] = wrf2[i] - w0;
        }

        RealMatrix mxyz = new Array2DRowRealMatrix(new double[3][offset.length]);

        for (int i = 0; i < offset.length; i++) {
            double[] theta = new double[w1.length];
            double[] alpha = new double[w1.length];

            for (int j = 0; j < w1.length; j++) {
                // Zero amplitude is free precession about z by the offset, avoiding 0/0 = NaN.
                // Offset 0 needs no case, since atan(±Infinity) = ±π/2.
                if (w1[j] == 0) {
                    theta[j] = 0;
                    alpha[j] = offset[i] * timeStep;
                } else {
                    // w1 = 2π·500 with offset 0 gives theta π/2 and alpha 2π·500·timeStep.
                    theta[j] = Math.atan(w1[j] / offset[i]);
                    alpha[j] = w1[j] * timeStep / Math.sin(theta[j]);
                }
            }

            double[] phi = new double[w1.length];
            for (int j = 0; j < phi.length; j++) {
                phi[j] = Math.PI / 2.0;
                // With pht present it needs at least one entry per amplitude step; without it
                // every step uses phase π/2.
                if (pht != null) {
                    phi[j] = pht[j] + Math.PI / 2.0;
                }
            }

            RealMatrix m0 = null;

            // refocusing starts from x magnetization, otherwise from z
            if (forRefocusing) {
                m0 = new Array2DRowRealMatrix(new double[][]{{1.0}, {0.0}, {0.0}});
            } else {
                m0 = new Array2DRowRealMatrix(new double[][]{{0.0}, {0.0}, {1.0}});
            }

            for (int k = 0; k < w1.length; k++) {
                RealMatrix rMatrix = CommonAlgorithm.bloch_rotate(phi[k], theta[k], alpha[k]);
                // Later steps multiply on the left, so they act after earlier ones.
                m0 = rMatrix.multiply(m0);
            }

            for (int t = 0; t < 3; t++) {
                double[][] m0Arr = m0.getData();
                mxyz.setEntry(t, i, m0Arr[t][0]);
            }
        }

        return mxyz;
    }
}
