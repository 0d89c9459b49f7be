/*
 * Simulates how a shaped pulse moves magnetization across a range of frequency offsets by chaining
 * one rotation per amplitude step, then derives a bandwidth factor from the resulting profile.
 * Each constructor fills mxyz from the amplitude array b1t, the phase array pht and a pulse length
 * in microseconds. Only the num-based constructor also sets deltw and the freqModule grid.
 * getExcitation, getInversion and getRefocusing each turn rows of mxyz into a profile and pass it
 * to setBandwidthFactor, and they need that num-based setup. getBandwidthFactor returns 0 until
 * one of them has run.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class CalcBandWidthFactor {

    /**
     * Pulse length in seconds, converted from the microsecond pulseLength, so 1000 gives 0.001.
     */
    double tp;

    /**
     * Duration of one step: the pulse length divided by the number of intervals between b1t
     * samples, so 1001 samples over 0.001 s give 1e-6 s.
     */
    double timeStep;

    /**
     * Upper end of the offset grid in Hz, set only by the num-based constructor; num 5 and 1000 µs
     * give 5e6 / 1000 = 5000.
     */
    double deltw;

    /**
     * Offset grid in Hz from 0 towards deltw; it also supplies the x values of the spline fitted
     * in setBandwidthFactor.
     */
    double[] freqModule = null;

    /**
     * Step amplitudes in rad/s, b1t multiplied by 2π.
     */
    double[] w1 = null;

    /**
     * Reference angular frequency; subtracting it from wrf cancels it, so offsets depend only on
     * freqModule.
     */
    double w0;

    double[] wrf = null;

    /**
     * Angular offset in rad/s for each profile point, with one mxyz column per entry.
     */
    double[] offset = null;

    /**
     * Final magnetization: 3 rows (x, y, z) by one column per offset.
     */
    RealMatrix mxyz = null;

    double pulseLength;

    /**
     * Result of the last setBandwidthFactor call, rounded to three decimals.
     */
    double bandwidthFactor;

    public CalcBandWidthFactor(double[] b1t, double[] pht,
                               double pulseLength, double num,
                               boolean isSpecReverse) {
        initialize(b1t, pht, pulseLength, num, isSpecReverse);
    }

    private void initialize(double[] b1t, double[] pht,
                            double pulseLength, double num,
                            boolean isSpecReverse) {
        this.pulseLength = pulseLength;
        tp = pulseLength * Math.pow(10, -6);
        // With a single b1t sample the divisor is zero and the step becomes infinite.
        timeStep = tp / (b1t.length - 1);
        deltw = calcDeltw(num, pulseLength);
        // Steps of deltw/100, e.g. 50 Hz for deltw 5000, give the coarse grid that the spline is
        // later fitted to.
        freqModule = CommonAlgorithm.getDoubleArr(0, deltw, (1 * deltw) / 100.0);

        w1 = new double[b1t.length];
        for (int i = 0; i < b1t.length; i++) {
            w1[i] = b1t[i] * 2 * Math.PI;
        }

        int direction = 1;

        w0 = 400 * Math.pow(10, 6) * 2 * Math.PI;
        wrf = new double[freqModule.length];
        offset = new double[freqModule.length];
        for (int i = 0; i < freqModule.length; i++) {
            wrf[i] = w0 + (freqModule[i] * 2 * Math.PI);
            // direction is 1 here, so offset[i] equals freqModule[i]·2π; 50 Hz becomes about
            // 314.16 rad/s.
            offset[i] = (wrf[i] - w0) * direction;
        }

        mxyz = new Array2DRowRealMatrix(new double[3][offset.length]);

        for (int i = 0; i < offset.length; i++) {
            double[][] theta = new double[1][w1.length];
            double[][] alpha = new double[1][w1.length];

            for (int j = 0; j < w1.length; j++) {
                // With zero amplitude, atan would give 0 and alpha would be 0/0 = NaN, so the step
                // is set directly to free precession about z by the offset instead.
                if (w1[j] == 0) {
                    theta[0][j] = 0;
                    alpha[0][j] = offset[i] * timeStep;
                } else {
                    // theta tilts the effective field away from z; offset 0 makes w1/offset
                    // ±Infinity, and atan returns ±π/2, so no extra case is needed. w1 = offset =
                    // 2π·1000 gives π/4.
                    theta[0][j] = Math.atan(w1[j] / offset[i]);
                    // Dividing by sin(theta) gives the rotation about the effective field for one
                    // step; with w1 equal to offset, sin(π/4) ≈ 0.707, so alpha is √2·w1·timeStep.
                    alpha[0][j] = w1[j] * timeStep / Math.sin(theta[0][j]);
                }
            }

            double[] phi = null;
            // Every phase is shifted by π/2 before it reaches bloch_rotate; without pht, the
            // single value π/2 is used for all steps.
            if (pht != null) {
                phi = new double[pht.length];
                for (int j = 0; j < phi.length; j++) {
                    phi[j] = pht[j] + Math.PI / 2.0;
                }
            } else {
                phi = new double[1];
                phi[0] = Math.PI / 2.0;
            }
            RealMatrix m0 = new Array2DRowRealMatrix(new double[][]{{0.0}, {0.0}, {1.0}});
            // num 5 starts from x; any other num starts from z.
            if (num == 5) {
                m0 = new Array2DRowRealMatrix(new double[][]{{1.0}, {0.0}, {0.0}});
            }

            // apply the rotation of each pulse step to the magnetization vector
            for (int k = 0; k < w1.length; k++) {
                RealMatrix rMatrix = null;
                if (pht == null) {
                    rMatrix = CommonAlgorithm.bloch_rotate(phi[0], theta[0][k], alpha[0][k]);
                } else {
                    // Indexing phi by k needs pht to hold at least one entry per b1t sample.
                    rMatrix = CommonAlgorithm.bloch_rotate(phi[k], theta[0][k], alpha[0][k]);
                }
                // Left-multiplying applies each step after the earlier ones; rotations do not
                // commute, so reversing the loop would change the result.
                m0 = rMatrix.multiply(m0);
            }

            for (int t = 0; t < 3; t++) {
                double[][] m0Arr = m0.getData();
                mxyz.setEntry(t, i, m0Arr[t][0]);
            }
        }
    }

    public CalcBandWidthFactor(double[] b1t, double[] pht,
                               double pulseLength, double[] range) {
        initialize(b1t, pht, pulseLength, range);
    }

    /**
     * Offsets come from range in Hz instead of a num-derived grid, so deltw and freqModule stay
     * unset, although the profile methods need them. pht is required, is passed to bloch_rotate
     * without the π/2 shift, and magnetization always starts from z.
     */
    private void initialize(double[] b1t, double[] pht,
                            double pulseLength, double[] range) {
        this.pulseLength = pulseLength;
        tp = pulseLength * Math.pow(10, -6);
        timeStep = tp / (b1t.length - 1);

        w1 = new double[b1t.length];
        for (int i = 0; i < b1t.length; i++) {
            w1[i] = b1t[i] * 2 * Math.PI;
        }

        offset = new double[range.length];
        for (int i = 0; i < offset.length; i++) {
            offset[i] = range[i] * 2 * Math.PI;
        }

        mxyz = new Array2DRowRealMatrix(new double[3][offset.length]);

        for (int i = 0; i < offset.length; i++) {
            double[][] theta = new double[1][w1.length];
            double[][] alpha = new double[1][w1.length];

            for (int j = 0; j < w1.length; j++) {
                if (w1[j] == 0) {
                    theta[0][j] = 0;
                    alpha[0][j] = offset[i] * timeStep;
                } else {
                    theta[0][j] = Math.atan(w1[j] / offset[i]);
                    alpha[0][j] = w1[j] * timeStep / Math.sin(theta[0][j]);
                }
            }

            RealMatrix m0 = new Array2DRowRealMatrix(new double[][]{{0.0}, {0.0}, {1.0}});
            for (int k = 0; k < w1.length; k++) {
                RealMatrix rMatrix = CommonAlgorithm.bloch_rotate(pht[k], theta[0][k], alpha[0][k]);
                m0 = rMatrix.multiply(m0);
            }

            for (int t = 0; t < 3; t++) {
                double[][] m0Arr = m0.getData();
                mxyz.setEntry(t, i, m0Arr[t][0]);
            }
        }

    }

    public CalcBandWidthFactor(double[] b1t, double[] pht,
                               double pulseLength, double[] range,
                               double[][] initM0) {
        initialize(b1t, pht, pulseLength, range, initM0);
    }

    /**
     * Uses the same offsets as the range constructor but starts from initM0, which must be 3 rows
     * of one column, and builds each step's rotation from explicit z and y rotations.
     */
    private void initialize(double[] b1t, double[] pht,
                            double pulseLength, double[] range,
                            double[][] initM0) {
        this.pulseLength = pulseLength;
        tp = pulseLength * Math.pow(10, -6);
        timeStep = tp / (b1t.length - 1);

        w1 = new double[b1t.length];
        for (int i = 0; i < b1t.length; i++) {
            w1[i] = b1t[i] * 2 * Math.PI;
        }

        offset = new double[range.length];
        for (int i = 0; i < range.length; i++) {
            offset[i] = range[i] * 2 * Math.PI;
        }

        mxyz = new Array2DRowRealMatrix(new double[3][offset.length]);

        for (int i = 0; i < offset.length; i++) {
            double[][] theta = new double[1][w1.length];
            double[][] alpha = new double[1][w1.length];

            for (int j = 0; j < w1.length; j++) {
                if (w1[j] == 0) {
                    theta[0][j] = 0;
                    alpha[0][j] = offset[i] * timeStep;
                } else {
                    theta[0][j] = Math.atan(w1[j] / offset[i]);
                    alpha[0][j] = w1[j] * timeStep / Math.sin(theta[0][j]);
                }
            }

            double phi0 = Math.PI / 2.0;
            RealMatrix m0 = new Array2DRowRealMatrix(initM0);
            for (int k = 0; k < w1.length; k++) {
                // Read right to left on the vector: rotate about z by phi0 - pht[k], about y by
                // -theta, about z by alpha, about y by theta, then about z by pht[k] - phi0.
                RealMatrix rMatrix = CommonAlgorithm.zrot(pht[k] - phi0)
                        .multiply(CommonAlgorithm.yrot(theta[0][k]))
                        .multiply(CommonAlgorithm.zrot(alpha[0][k]))
                        .multiply(CommonAlgorithm.yrot(-theta[0][k]))
                        .multiply(CommonAlgorithm.zrot(phi0 - pht[k]));
                m0 = rMatrix.multiply(m0);
            }

            for (int t = 0; t < 3; t++) {
                double[][] m0Arr = m0.getData();
                mxyz.setEntry(t, i, m0Arr[t][0]);
            }
        }
    }

    public void getExcitation() {
        double[] x = freqModule;
        // Transverse magnitude per offset; mx 0.6 and my 0.8 give 1.0.
        double[] mxy0 = mxyz.getRow(0);
        double[] mxy1 = mxyz.getRow(1);
        double[] y = new double[mxy0.length];
        for (int i = 0; i < mxy0.length; i++) {
            y[i] = Math.sqrt(Math.pow(mxy0[i], 2) + Math.pow(mxy1[i], 2));
        }
        setBandwidthFactor(x, y);
    }

    public void getInversion() {
        double[] x = freqModule;
        // Negated mz, so a full inversion with mz = -1 maps to +1.
        double[] mxy0 = mxyz.getRow(2);
        double[] y = new double[mxy0.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = -mxy0[i];
        }
        setBandwidthFactor(x, y);
    }

    public void getRefocusing() {
        double[] x = freqModule;
        // Negated mx, so a vector that starts along x and ends at -x maps to +1.
        double[] mxy0 = mxyz.getRow(0);
        double[] y = new double[mxy0.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = -mxy0[i];
        }
        setBandwidthFactor(x, y);
    }

    /**
     * Fits a cubic spline through the coarse profile and resamples it in steps of deltw/1e6.
     * delta_w becomes the first offset lying within 0.0001 of 0.708, but only if its index comes
     * after the first index near 0.709; otherwise delta_w stays 0.
     */
    private void setBandwidthFactor(double[] x, double[] y) {
        double[] xi = CommonAlgorithm.getDoubleArr(0, deltw, (deltw / 1000000.0));
        double[] yi = new double[xi.length];

        // SplineInterpolator needs x strictly increasing, x and y of equal length, and at least
        // three points.
        SplineInterpolator spine = new SplineInterpolator();
        PolynomialSplineFunction splineFunc = spine.interpolate(x, y);
        for (int i = 0; i < xi.length; i++) {
            yi[i] = splineFunc.value(xi[i]);
        }

        // indexes where the interpolated profile lies near 0.708 and 0.709
        List<Integer> indexesA = new ArrayList<>();
        List<Integer> indexesB = new ArrayList<>();
        for (int i = 0; i < yi.length; i++) {
            double absA = Math.abs(yi[i] - 0.708);
            double absB = Math.abs(yi[i] - 0.709);
            if (absA < 0.0001) {
                indexesA.add(i);
            }
            if (absB < 0.0001) {
                indexesB.add(i);
            }
        }

        double delta_w = 0.0;

        if (!indexesA.isEmpty() && !indexesB.isEmpty()) {
            // Indexes are added in ascending order, so the first element is already the smallest
            // and the loops leave it unchanged.
            int minAValue = indexesA.get(0);
            int minBValue = indexesB.get(0);
            for (int i = 1; i < indexesA.size(); i++) {
                if (indexesA.get(i) < minAValue) {
                    minAValue = indexesA.get(i);
                }
            }
            for (int i = 1; i < indexesB.size(); i++) {
                if (indexesB.get(i) < minBValue) {
                    minBValue = indexesB.get(i);
                }
            }
            // Locale.ROOT fixes '.' as the decimal separator that parseDouble expects; a value
            // below 1 formats as ".1234" and still parses.
            DecimalFormat df = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
            if (minAValue > minBValue) {
                delta_w = Double.parseDouble(df.format(xi[minAValue]));
            }
        }

        // delta_w 2500 Hz and 1000 µs give 2 · 2500 · 0.001 = 5.0.
        double bandwidthFactor = 2 * delta_w * pulseLength * Math.pow(10, -6);

        // Rounds to three decimals, e.g. 4.99962 becomes 5.0.
        this.bandwidthFactor = Math.round(bandwidthFactor * 1000) / 1000.0;
    }

    private double getCalcRange() {
        double[] x = freqModule;
        double[] mxy0 = mxyz.getRow(0);
        double[] mxy1 = mxyz.getRow(1);
        double[] y = new double[mxy0.length];
        for (int i = 0; i < mxy0.length; i++) {
            y[i] = Math.sqrt(Math.pow(mxy0[i], 2) + Math.pow(mxy1[i], 2));
        }

        double[] xi = CommonAlgorithm.getDoubleArr(0, deltw, (deltw / 1000000.0));
        double[] yi = new double[xi.length];

        SplineInterpolator spine = new SplineInterpolator();
        PolynomialSplineFunction splineFunc = spine.interpolate(x, y);
        for (int i = 0; i < xi.length; i++) {
            yi[i] = splineFunc.value(xi[i]);
        }

        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < yi.length; i++) {
            double absA = Math.abs(yi[i] - 0.708);
            if (absA < 0.0001) {
                indexes.add(i);
            }
        }

        int maxValue = indexes.get(0);
        for (int i = 0; i < indexes.size(); i++) {
            if (indexes.get(i) > maxValue) {
                maxValue = indexes.get(i);
            }
        }
        DecimalFormat df = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.parseDouble(df.format(xi[maxValue]));
    }

    private double calcDeltw(double num, double pulseLength) {
        double deltw = num * Math.pow(10, 6) / pulseLength;
        // Rounds to six decimals: num 5 and pulseLength 3 give 1666666.666… and then
        // 1666666.666667.
        deltw = Math.round(deltw * Math.pow(10, 6)) / Math.pow(10, 6);
        return deltw;
    }

    public double getBandwidthFactor() {
        return bandwidthFactor;
    }

    public double getTimeStep() {
        return timeStep;
    }

    /**
     * mxyz is filled in the constructor, so changing timeStep afterwards leaves the stored profile
     * as it is.
     */
    public void setTimeStep(double timeStep) {
        this.timeStep = timeStep;
    }
}
