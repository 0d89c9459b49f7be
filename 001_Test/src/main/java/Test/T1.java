/*
 * Fits y = p0 + p1 * exp(-x / p2) to sample arrays with the Levenberg-Marquardt optimizer. fit
 * derives starting values and tolerances from the data and builds the problem from T1Problem's
 * model and analytic Jacobian. It adds a SimpleVectorValueCheckerForFitting stop rule and a
 * validator that keeps parameters in fixed sign ranges. It returns the three parameters followed
 * by the residual sum of squares divided by the total sum of squares. T1Problem holds only the x
 * array the model is evaluated on.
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

public class T1 {

    //Levenberg-Marquardt optimizer
    public static double[] fit(double[] x, double[] y) {
        int size = x.length;

        double I0_start = y[size - 1];
        double P_start = y[0] - I0_start;
        // Solves y_mid - I0 = P * exp(-x_mid / T) at the middle sample; for x = {0, 1, 2}, y =
        // {10, 6, 2}: I0 = 2, P = 8, T = -1 / ln(4 / 8) ≈ 1.44. A non-positive ratio makes the log
        // NaN or infinite.
        double T1_start = -x[size / 2] / Math.log((y[size / 2] - I0_start) / P_start);
        double[] start = {I0_start, P_start, T1_start};
        double factor = 1e-6;
        // Each parameter may change by at most a millionth of its start value between iterations
        // for convergence to be accepted.
        double[] xTol = {I0_start * factor, P_start * factor, T1_start * factor};

        double all = 0;
        for (int i = 0; i < y.length; i++) {//得到y数组的平均值
            all = all + y[i];
        }
        double yAvarage = all / y.length;

        double sumReal = 0;
        for (int i = 0; i < y.length; i++) {
            sumReal = sumReal + (y[i] - yAvarage) * (y[i] - yAvarage);
        }
        // The model output may move by at most a millionth of the root of the total sum of
        // squares; with all y equal this is 0.
        double yTol = Math.sqrt(sumReal) * factor;

        T1Problem problem = new T1Problem(x);
        double[] weights = new double[y.length];
        Arrays.fill(weights, 1);

        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.checkerPair(new SimpleVectorValueCheckerForFitting(xTol, yTol, y));
        builder.maxEvaluations(1_000_000).maxIterations(1_000_000);
        builder.target(y).weight(new DiagonalMatrix(weights)).start(start);
        builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());

        // Runs on each parameter vector the optimizer proposes: p0 is replaced by 1 unless
        // positive, p1 by -1 unless negative, p2 by 0.1 unless positive, which keeps the division
        // in -x / p2 away from zero.
        builder.parameterValidator(new ParameterValidator() {
            @Override
            public RealVector validate(RealVector params) {
                double p0 = params.getEntry(0);
                if (p0 <= 0) {
                    p0 = 1;
                }
                params.setEntry(0, p0);
                double p1 = params.getEntry(1);
                if (p1 >= 0) {
                    p1 = -1;
                }
                params.setEntry(1, p1);
                double t1 = params.getEntry(2);
                if (t1 <= 0) {
                    t1 = 0.1;
                }
                params.setEntry(2, t1);

                return params;
            }
        });

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();

        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());

        RealVector solution = optimum.getPoint();
        double p0 = solution.getEntry(0);
        double p1 = solution.getEntry(1);
        double p2 = solution.getEntry(2);
        double yFit[] = new double[y.length];
        for (int i = 0; i < yFit.length; i++) {
            yFit[i] = p0 + p1 * FastMath.exp(-x[i] / p2);
        }
        double sumFit = 0;
        for (int i = 0; i < y.length; i++) {
            sumFit = sumFit + (yFit[i] - y[i]) * (yFit[i] - y[i]);
        }
        // Unexplained share of variance, 1 minus R squared: 0 is an exact fit; when all y are
        // equal the denominator is 0, giving NaN or infinity.
        double err = sumFit / sumReal;
        double[] result = {p0, p1, p2, err};

        optimum.getEvaluations();
        optimum.getIterations();

        return result;
    }

    private static class T1Problem {
        private double[] x;

        public T1Problem(double[] x) {
            this.x = x;
        }

        public MultivariateVectorFunction getModelFunction() {
            return new MultivariateVectorFunction() {

                @Override
                public double[] value(double[] params) {
                    double[] values = new double[x.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = params[0] + params[1] * FastMath.exp(-x[i] / params[2]);

                    }
                    return values;
                }

            };
        }

        public MultivariateMatrixFunction getModelFunctionJacobian() {
            return new MultivariateMatrixFunction() {

                @Override
                public double[][] value(double[] params) {
                    double[][] jacobian = new double[x.length][3];
                    for (int i = 0; i < jacobian.length; i++) {
                        double p2 = params[2];
                        double tOp2 = x[i] / p2;
                        jacobian[i][0] = 1;
                        jacobian[i][1] = FastMath.exp(-tOp2);
                        // Derivative of p1 * exp(-x / p2) with respect to p2, which is p1 * exp(-x
                        // / p2) * x / p2^2.
                        jacobian[i][2] = params[1] * FastMath.exp(-tOp2) * tOp2 / p2;
                    }
                    return jacobian;
                }

            };
        }

    }
}
