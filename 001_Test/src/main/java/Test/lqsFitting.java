/*
 * Turns a caller-chosen start vector into the problem AbstractCurveFitter solves. The observed y
 * values form the target and point weights the diagonal weight matrix. A multilorz instance gives
 * model values and Jacobian through TheoreticalValuesFunction.
 */
package Test;

import java.util.Collection;

import org.apache.commons.math3.fitting.AbstractCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.linear.DiagonalMatrix;

/**
 * Least-squares fit of one Lorentzian (multilorz: height, width, centre) from the given start
 * parameters.
 */
public class lqsFitting extends AbstractCurveFitter {
    /**
     * Held by reference; its length must equal the number of parameters multilorz expects.
     */
    private final double[] start;

    public lqsFitting(double[] start) {
        this.start = start;
    }

    @Override
    protected LeastSquaresProblem getProblem(Collection<WeightedObservedPoint> points) {
        // Target and weights follow the collection's iteration order, the same order
        // TheoreticalValuesFunction uses.
        final int len = points.size();
        final double[] target = new double[len];
        final double[] weights = new double[len];
        int i = 0;
        for (WeightedObservedPoint point : points) {
            target[i] = point.getY();
            weights[i] = point.getWeight();
            i++;
        }
        AbstractCurveFitter.TheoreticalValuesFunction model =
                new AbstractCurveFitter.TheoreticalValuesFunction(new multilorz(), points);
        // Only convergence or an exception ends the optimisation, since both limits are
        // Integer.MAX_VALUE.
        return new LeastSquaresBuilder()
                .maxEvaluations(Integer.MAX_VALUE)
                .maxIterations(Integer.MAX_VALUE)
                .start(start)
                .target(target)
                .weight(new DiagonalMatrix(weights))
                .model(model.getModelFunction(), model.getModelFunctionJacobian())
                .build();
    }
}
