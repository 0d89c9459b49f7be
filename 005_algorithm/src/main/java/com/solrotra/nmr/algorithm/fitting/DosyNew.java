/*
 * Fits I0*exp(-D*x^2*c) to the data y by Levenberg–Marquardt least squares from Commons Math,
 * where c is the caller's constant times 1e-9. fit2 guesses starting values from the data and sets
 * per-parameter and value tolerances for SimpleVectorValueCheckerForFitting. It then runs with a
 * cap of one million evaluations and iterations while a validator keeps D positive. DosyProblem
 * holds x and c and supplies the model and its analytic Jacobian.
 */
package com.solrotra.nmr.algorithm.fitting;

import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;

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

public class DosyNew {
    public static double[] fit(double[] x, double[] y, final double correlativeConst) {
        return fit2(x, y, correlativeConst);
    }

    private static double[] fit2(double[] x, double[] y, final double correlativeConst_input) {
        double correlativeConst = correlativeConst_input * 1e-9;
        final int ITERATION_COUNT = 1000000;
        int dataLength = x.length;
        //initial value
        double I0_start = y[0], D_start;
        // D is solved from the midpoint sample: with c = 1e-9, x[mid] = 1000, y[0] = 100 and
        // y[mid] = 50, x^2*c is 1e-3 and D_start = ln 2 / 1e-3, about 693. Because y is indexed
        // with x's midpoint, y must be at least as long as x; y[0] = 0 or x[mid] = 0 give an
        // infinite or NaN start.
        D_start = -Math.log(y[dataLength / 2] / I0_start) / (x[dataLength / 2] * x[dataLength / 2] * correlativeConst);
        double[] start = new double[]{I0_start, D_start};

        double epsilon = 1e-6;//settings of the accuracy parameter XTol and YTol
        // Each parameter's tolerance is 1e-6 of its starting value, so it scales with the size of
        // I0 and of D.
        double[] XTol = new double[]{I0_start * epsilon, D_start * epsilon};
        double YTol;
        double all;
        all = 0;
        for (int i = 0; i < y.length; i++) {
            all = all + y[i];
        }
        double YPinjun_Initial;//initially give a YTol according to the standard deviation
        YPinjun_Initial = all / y.length;
        double sum1 = 0.0;
        for (int i = 0; i < y.length; i++) {
            sum1 = sum1 + (y[i] - YPinjun_Initial) * (y[i] - YPinjun_Initial);
        }
        // YTol is 1e-6 times the square root of the summed squared deviations of y from its mean:
        // y = {1, 3} has mean 2 and sum 2, so YTol is about 1.414e-6.
        YTol = Math.sqrt(sum1) * epsilon;

        DosyProblem problem = new DosyProblem(x, correlativeConst);
        double[] weights = new double[y.length];
        Arrays.fill(weights, 1.0);
        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.checkerPair(new SimpleVectorValueCheckerForFitting(XTol, YTol, y));
        builder.maxEvaluations(ITERATION_COUNT).maxIterations(ITERATION_COUNT);
        // All weights are 1, so the diagonal weight matrix leaves the fit unweighted.
        builder.target(y).weight(new DiagonalMatrix(weights)).start(start);
        builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());
        builder.parameterValidator(new ParameterValidator() {
            public RealVector validate(RealVector params) {
                // Runs on each candidate point: only D, entry 1, is checked, and a value of zero
                // or below becomes 1e-5, while I0 is left free.
                final double D = params.getEntry(1);
                final double D_Litter = 1e-5;
                if (D <= 0) {
                    params.setEntry(1, D_Litter);
                } else {
                    params.setEntry(1, D);

                }
                return params;
            }
        });

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());
        RealVector solution = optimum.getPoint();
        double[] result = new double[3];
        result[0] = solution.getEntry(0);
        // Multiplying D by 1e-9 moves the 1e-9 out of c and into D, so result[1] times x^2 times
        // the caller's constant gives the fitted exponent; c*1e9 returns that constant, up to
        // rounding.
        result[1] = solution.getEntry(1) * 1e-9;
        result[2] = correlativeConst * 1e9;
        int evaNum = optimum.getEvaluations();
        int iteNum = optimum.getIterations();
        NmrAlgorithmLog.getLogger4j().debug("Dosy evaluations number: " + evaNum + ", iterations number：" + iteNum);
        NmrAlgorithmLog.getLogger4j().debug("Dosy: I0,D,correlativeConst: " + result[0] + "," + result[1] + "," + result[2]);
        return result;
    }

    static class DosyProblem {
        double x[];
        double correlativeConst;

        public DosyProblem(double[] x, double correlativeConst) {
            this.x = x;
            this.correlativeConst = correlativeConst;
        }

        public MultivariateVectorFunction getModelFunction() {
            return new MultivariateVectorFunction() {
                public double[] value(double[] params) {
                    double[] values = new double[x.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = params[0] * FastMath.exp(-params[1] * x[i] * x[i] * correlativeConst);
                    }
                    return values;
                }
            };
        }

        public MultivariateMatrixFunction getModelFunctionJacobian() {
            return new MultivariateMatrixFunction() {
                public double[][] value(double params[]) {
                    double[][] jacobian = new double[x.length][2];
                    for (int i = 0; i < jacobian.length; i++) {
                        jacobian[i][0] = FastMath.exp(-params[1] * x[i] * x[i] * correlativeConst);
                        // The I0 derivative is the exponential alone; the D derivative is that
                        // same exponential times I0 and times -x^2*c.
                        jacobian[i][1] = params[0] * FastMath.exp(-params[1] * x[i] * x[i] * correlativeConst) * (-1.0 * x[i] * x[i] * correlativeConst);
                    }
                    return jacobian;
                }
            };
        }
    }
}
