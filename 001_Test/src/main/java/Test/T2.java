/*
 * Fits the pure decay y = p0 * exp(-x / p1) with the Levenberg-Marquardt optimizer, set up like T1
 * but with no offset term. fit guesses starting values from the first and middle samples, sets
 * tolerances, and builds the problem from T2Problem's model and analytic Jacobian. It returns p0,
 * p1 and the ratio of residual to total sum of squares. The validator clamps only the decay
 * constant.
 */
package Test;

import java.util.Arrays;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.FastMath;

public class T2 {

    public static double[] fit(double[] x, double[] y) {
        int size = x.length;

        double P_start = y[0];
        // From y_mid = P * exp(-x_mid / T); for x = {0, 1, 2}, y = {8, 4, 2}: P = 8, T = -1 / ln(4
        // / 8) ≈ 1.44. A zero or sign-changed y at the midpoint makes the log undefined.
        double T2_start = -x[size / 2] / Math.log(y[size / 2] / P_start);
        double[] start = {P_start, T2_start};
        double factor = 1e-6;
        double[] xTol = {P_start * factor, T2_start * factor};

        double all = 0;
        for (int i = 0; i < y.length; i++) {//得到y数组的平均值
            all = all + y[i];
        }
        double yAvarage = all / y.length;

        double sumReal = 0;
        for (int i = 0; i < y.length; i++) {
            sumReal = sumReal + (y[i] - yAvarage) * (y[i] - yAvarage);
        }

        // Same stop rule as T1: consecutive model outputs within a millionth of the root total sum
        // of squares and each parameter within a millionth of its start value.
        double yTol = Math.sqrt(sumReal) * factor;

        T2Problem problem = new T2Problem(x);
        double[] weights = new double[y.length];
        Arrays.fill(weights, 1);

        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.checkerPair(new SimpleVectorValueCheckerForFitting(xTol, yTol, y));
        builder.maxEvaluations(1_000_000).maxIterations(1_000_000);
        builder.target(y).weight(new DiagonalMatrix(weights)).start(start);
        builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());

        builder.parameterValidator(new ParameterValidator() {
            @Override
            public RealVector validate(RealVector params) {
                // The adjusted p is never written back, so the amplitude stays as proposed; only
                // t2 is replaced by 0.1 when not positive.
                double p = params.getEntry(0);//not limit the p 
                if (p <= 0) {
                    p = 0.1;
                }
                double t2 = params.getEntry(1);
                if (t2 <= 0) {
                    t2 = 0.1;
                }
                params.setEntry(1, t2);
                return params;
            }
        });

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();

        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());

        RealVector solution = optimum.getPoint();
        double p0 = solution.getEntry(0);
        double p1 = solution.getEntry(1);
        double yFit[] = new double[y.length];
        for (int i = 0; i < yFit.length; i++) {
            // Recomputes the model at the solution with the same formula as T2Problem.
            yFit[i] = p0 * FastMath.exp(-x[i] / p1);
        }
        double sumFit = 0;
        for (int i = 0; i < y.length; i++) {
            sumFit = sumFit + (yFit[i] - y[i]) * (yFit[i] - y[i]);
        }
        // 0 means the fit passes through every point; equal y values give a zero denominator.
        double err = sumFit / sumReal;
        double result[] = {p0, p1, err};

        optimum.getEvaluations();
        optimum.getIterations();

        return result;
    }

    private static class T2Problem {
        private double[] x;

        public T2Problem(double[] x) {
            this.x = x;
        }

        public MultivariateVectorFunction getModelFunction() {
            return new MultivariateVectorFunction() {

                @Override
                public double[] value(double[] params) {
                    double[] values = new double[x.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = params[0] * FastMath.exp(-x[i] / params[1]);
                    }
                    return values;
                }

            };
        }

        public MultivariateMatrixFunction getModelFunctionJacobian() {
            return new MultivariateMatrixFunction() {

                @Override
                public double[][] value(double[] params) {
                    double[][] jacobian = new double[x.length][2];
                    for (int i = 0; i < jacobian.length; i++) {
                        double p1 = params[1];
                        double tOp1 = x[i] / p1;
                        jacobian[i][0] = FastMath.exp(-tOp1);
                        // Partial derivative with respect to p1, which is p0 * exp(-x / p1) * x /
                        // p1^2; entry 0 is the derivative with respect to p0.
                        jacobian[i][1] = params[0] * FastMath.exp(-tOp1) * tOp1 / p1;
                    }
                    return jacobian;
                }

            };
        }

    }
}
