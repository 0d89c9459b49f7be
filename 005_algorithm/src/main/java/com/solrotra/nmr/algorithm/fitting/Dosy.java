/*
 * Fits the one-parameter model -D*x^2 to the data y by Levenberg–Marquardt least squares from
 * Commons Math and returns the fitted D. DosyProblem supplies the model values and their Jacobian
 * over the caller's x array. fit2 builds the problem with a start of 1e-4, a tight convergence
 * checker, a 500-step cap and a validator that keeps D positive. gama, gradientTime and
 * diffusionTime take no part in the fit and are returned unchanged after D.
 */
package com.solrotra.nmr.algorithm.fitting;

import java.util.Arrays;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.optim.SimpleVectorValueChecker;
import org.apache.commons.math3.util.FastMath;

public class Dosy {
    public static double[] fit(double[] x, double[] y, double gama, double gradientTime, double diffusionTime) {
        return fit2(x, y, gama, gradientTime, diffusionTime);
    }

    private static double[] fit2(double[] x, double[] y, double gama, double gradientTime, double diffusionTime) {
        double[] start = new double[]{0.0001};
        DosyProblem problem = new DosyProblem(x);
        double[] weights = new double[y.length];
        Arrays.fill(weights, 1.0);
        // Create and solve least square problem
        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        // With both tolerances at 1e-20, convergence needs successive iterations to be practically
        // identical, so the 500 cap can be reached; in that case the optimizer throws a
        // too-many-evaluations or too-many-iterations exception instead of returning.
        builder.checkerPair(new SimpleVectorValueChecker(1e-20, 1e-20));
        builder.maxEvaluations(500).maxIterations(500);
        builder.target(y).start(start);
        builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());
        builder.parameterValidator(new ParameterValidator() {
            // Runs on each candidate point: a D of zero or below is replaced by 1e-4, the same as
            // the start, and a positive D is kept.
            public RealVector validate(RealVector params) {
                final double D = params.getEntry(0);
                if (D <= 0){
                    params.setEntry(0, 1.0e-4);
                }else {
                    params.setEntry(0, D);
                }
                return params;
            }
        });
        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());
        RealVector solution = optimum.getPoint();
        final double D = solution.getEntry(0);
        return new double[]{D, gama, gradientTime, diffusionTime};
    }


    static class DosyProblem {
        double x[];

        public DosyProblem(double[] x) {
            this.x = x;
        }

        public MultivariateVectorFunction getModelFunction() {
            return new MultivariateVectorFunction() {
                public double[] value(double[] params) {
                    double[] values = new double[x.length];
                    for (int i = 0; i < values.length; i++) {
                        // The model is linear in D, so its Jacobian, -x^2, does not depend on
                        // params; x and y must be the same length, since one value is produced per
                        // x.
                        values[i] = -params[0] * FastMath.pow(x[i], 2);
                    }
                    return values;
                }
            };
        }

        public MultivariateMatrixFunction getModelFunctionJacobian() {
            return new MultivariateMatrixFunction() {
                public double[][] value(double params[]) {
                    double[][] jacobian = new double[x.length][1];
                    for (int i = 0; i < jacobian.length; i++) {
                        // derivative of -params[0] * x^2 with respect to params[0]
                        jacobian[i][0] = -x[i] * x[i];
                    }
                    return jacobian;
                }
            };
        }
    }
}
