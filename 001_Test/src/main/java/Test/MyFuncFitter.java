/*
 * Builds the weighted least-squares problem that AbstractCurveFitter solves for this model. The
 * observed y values become the target and their weights the diagonal of the weight matrix, while
 * MyFunc supplies values and gradient through TheoreticalValuesFunction.
 */
package Test;

import java.util.Collection;

import org.apache.commons.math3.analysis.ParametricUnivariateFunction;
import org.apache.commons.math3.fitting.AbstractCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.linear.DiagonalMatrix;

/**
 * Fits y = a * x^b * exp(-c*x) (the model LeastSquareExample predicts with), starting from
 * a = b = c = 1.
 */
public class MyFuncFitter extends AbstractCurveFitter {

    @Override
    protected LeastSquaresProblem getProblem(Collection<WeightedObservedPoint> points) {
        // Both this loop and TheoreticalValuesFunction walk the collection in its iteration order,
        // so residual i pairs the target with the model value at the same point.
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
                new AbstractCurveFitter.TheoreticalValuesFunction(new MyFunc(), points);
        // With both limits at Integer.MAX_VALUE, the optimizer stops only through its own
        // convergence check or by throwing.
        return new LeastSquaresBuilder()
                .maxEvaluations(Integer.MAX_VALUE)
                .maxIterations(Integer.MAX_VALUE)
                .start(new double[]{1, 1, 1})
                .target(target)
                .weight(new DiagonalMatrix(weights))
                .model(model.getModelFunction(), model.getModelFunctionJacobian())
                .build();
    }

    /** a * x^b * exp(-c*x) with its gradient in the order a, b, c. */
    private static class MyFunc implements ParametricUnivariateFunction {
        @Override
        public double value(double x, double... p) {
            // For x <= 0 and a non-integer b, Math.pow yields NaN, so the data should keep x
            // positive.
            return p[0] * Math.pow(x, p[1]) * Math.exp(-p[2] * x);
        }

        @Override
        public double[] gradient(double x, double... p) {
            double v = value(x, p);
            // Partial derivatives are v/a, v*ln(x) and -v*x; the first is computed directly so
            // that a = 0 needs no division. At x = 1 the b-derivative is 0 because ln 1 = 0.
            return new double[]{Math.pow(x, p[1]) * Math.exp(-p[2] * x), v * Math.log(x), -v * x};
        }
    }
}
