/*
 * Evaluates the unnormalised Gaussian exp(-x²) as a Commons Math function.
 */
package com.solrotra.nmr.analysis.fitting.helper;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class ExpFunction implements UnivariateFunction{
    public double value(double x) {
        return Math.exp(-x * x);
    }
}
