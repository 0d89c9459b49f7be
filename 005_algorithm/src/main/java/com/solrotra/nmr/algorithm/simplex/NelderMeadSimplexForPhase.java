/*
 * Runs one Nelder-Mead step over n + 1 vertices. Vertex n is reflected through the centroid of the
 * others. Depending on how the reflected value ranks against vertices 0, n-1 and n, the step keeps
 * the reflection, expands, contracts, or shrinks the simplex towards vertex 0. All ranking comes
 * from the comparator passed in, so the vertices are read as already ordered by it.
 */
package com.solrotra.nmr.algorithm.simplex;

import java.util.Comparator;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.PointValuePair;

/**
 * Nelder-Mead simplex step: reflection (rho), expansion (khi times the reflection step, taken
 * beyond the reflected point), contraction (gamma) and shrink (sigma).
 */
public class NelderMeadSimplexForPhase extends AbstractSimplexForPhase {

    private final double rho;
    private final double khi;
    private final double gamma;
    private final double sigma;

    public NelderMeadSimplexForPhase(double[] steps, double rho, double khi, double gamma, double sigma) {
        super(steps);
        this.rho = rho;
        this.khi = khi;
        this.gamma = gamma;
        this.sigma = sigma;
    }

    @Override
    public void iterate(MultivariateFunction evaluationFunction, Comparator<PointValuePair> comparator) {
        int n = getDimension();
        PointValuePair best = getPoint(0);
        PointValuePair secondBest = getPoint(n - 1);
        PointValuePair worst = getPoint(n);
        double[] xWorst = worst.getPointRef();

        // Centroid of all vertices except the worst.
        double[] centroid = new double[n];
        // Only vertices 0 to n-1 are summed. For n = 2 with (0,0), (1,0) and vertex 2 at (0,1),
        // the centroid is (0.5, 0).
        for (int i = 0; i < n; i++) {
            double[] x = getPoint(i).getPointRef();
            for (int j = 0; j < n; j++) {
                centroid[j] += x[j];
            }
        }
        for (int j = 0; j < n; j++) {
            centroid[j] /= n;
        }

        double[] xR = new double[n];
        for (int j = 0; j < n; j++) {
            // With rho = 1, the example reflects (0,1) to (1,-1).
            xR[j] = centroid[j] + rho * (centroid[j] - xWorst[j]);
        }
        PointValuePair reflected = new PointValuePair(xR, evaluationFunction.value(xR), false);

        // The reflection is kept outright when it is no better than vertex 0 and strictly better
        // than vertex n-1.
        if (comparator.compare(best, reflected) <= 0 && comparator.compare(reflected, secondBest) < 0) {
            replaceWorstPoint(reflected, comparator);
        } else if (comparator.compare(reflected, best) < 0) {
            double[] xE = new double[n];
            for (int j = 0; j < n; j++) {
                // The step continues past the reflected point, so khi = 1 turns (1,-1) into
                // (1.5,-2). On a tie, the reflection is kept.
                xE[j] = xR[j] + khi * (xR[j] - centroid[j]);
            }
            PointValuePair expanded = new PointValuePair(xE, evaluationFunction.value(xE), false);
            replaceWorstPoint(comparator.compare(expanded, reflected) < 0 ? expanded : reflected, comparator);
        } else {
            if (comparator.compare(reflected, worst) < 0) {
                // Outside contraction.
                double[] xC = new double[n];
                for (int j = 0; j < n; j++) {
                    // gamma = 0.5 gives (0.75,-0.5).
                    xC[j] = centroid[j] + gamma * (xR[j] - centroid[j]);
                }
                PointValuePair contracted = new PointValuePair(xC, evaluationFunction.value(xC), false);
                if (comparator.compare(contracted, reflected) <= 0) {
                    replaceWorstPoint(contracted, comparator);
                    return;
                }
            } else {
                // Inside contraction.
                double[] xC = new double[n];
                for (int j = 0; j < n; j++) {
                    // gamma = 0.5 gives (0.25, 0.5), halfway from the centroid back to vertex n.
                    xC[j] = centroid[j] - gamma * (centroid[j] - xWorst[j]);
                }
                PointValuePair contracted = new PointValuePair(xC, evaluationFunction.value(xC), false);
                if (comparator.compare(contracted, worst) < 0) {
                    replaceWorstPoint(contracted, comparator);
                    return;
                }
            }
            // Shrink every vertex towards the best one and evaluate again.
            double[] xBest = getPoint(0).getPointRef();
            for (int i = 1; i <= n; i++) {
                // sigma = 0.5 moves (1,0) to (0.5,0). The value stays NaN until evaluate scores
                // the moved vertices.
                double[] x = getPoint(i).getPoint();
                for (int j = 0; j < n; j++) {
                    x[j] = xBest[j] + sigma * (x[j] - xBest[j]);
                }
                setPoint(i, new PointValuePair(x, Double.NaN, false));
            }
            evaluate(evaluationFunction, comparator);
        }
    }
}
