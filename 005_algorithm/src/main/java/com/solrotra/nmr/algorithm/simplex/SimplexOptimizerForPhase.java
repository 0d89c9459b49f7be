package com.solrotra.nmr.algorithm.simplex;

import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Simplex optimizer for the phase searches. A run has converged when, for every vertex, the
 * objective changed by at most rel times its size or by at most abs since the last step; a
 * negative rel leaves only the abs test.
 */
public class SimplexOptimizerForPhase extends SimplexOptimizer {

    public SimplexOptimizerForPhase(double rel, double abs) {
        super(rel, abs);
    }
}
