package com.solrotra.nmr.algorithm.simplex;

import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.AbstractSimplex;

/**
 * Simplex for the phase and baseline searches. It is an AbstractSimplex, so both
 * SimplexOptimizerForPhase and the plain SimplexOptimizer accept it, and the optimizer works on
 * this very object: after a failed run getPoint(0) still gives the best vertex reached.
 * <p>
 * Unlike AbstractSimplex, a step may be 0: the start simplex then has no extent along that
 * coordinate, and since every simplex step stays inside the span of the vertices, that coordinate
 * keeps its start value (a ph1 step of 0 searches ph0 alone).
 */
public abstract class AbstractSimplexForPhase extends AbstractSimplex {

    private final double[] steps;

    /**
     * Vertex i (1..n) is the start point plus steps[0..i-1] on the first i coordinates.
     */
    protected AbstractSimplexForPhase(double[] steps) {
        super(steps.length);
        this.steps = steps.clone();
    }

    @Override
    public void build(double[] startPoint) {
        // The parent sets up the vertex array (checking the dimension); its vertices are replaced.
        super.build(startPoint);
        for (int i = 0; i < getDimension(); i++) {
            double[] vertex = startPoint.clone();
            for (int k = 0; k <= i; k++) {
                vertex[k] += steps[k];
            }
            setPoint(i + 1, new PointValuePair(vertex, Double.NaN));
        }
    }
}
