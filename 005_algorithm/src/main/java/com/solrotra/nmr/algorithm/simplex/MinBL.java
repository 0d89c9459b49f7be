/*
 * Scores a polynomial baseline for the Apache Commons Math optimizer: value sums the absolute gaps
 * between y and the polynomial at x over points whose weight is non-zero.
 */
package com.solrotra.nmr.algorithm.simplex;

import org.apache.commons.math3.analysis.MultivariateFunction;

public class MinBL implements MultivariateFunction {

    private float[] x;
    private float[] y;
    private int[] weight;

    /**
     * Constructor.
     */
    public MinBL(float[] x, float[] y, int[] weight) throws IllegalArgumentException {
        this.x = x;
        this.y = y;
        this.weight = weight;
    }

    @Override
    public double value(double polyCofficients[]) {
        int polyNum = polyCofficients.length;
        int pointNum = x.length;

        float error = 0;
        for (int i = 0; i < pointNum; ++i) {
            if (weight[i] != 0) {
                float tempY = 0.f;
                for (int j = 0; j < polyNum; ++j) {
                    // Coefficients run in ascending power, so [1, 2] at x = 3 gives 1 + 2·3 = 7.
                    tempY += polyCofficients[j] * Math.pow(x[i], j);
                }
                error += Math.abs(y[i] - tempY);
            }
        }

        return error;
    }
}
