package Common;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.RealVector;

/**
 * Bounded least-squares fit of a sum of Lorentzians L0*w^2/(4*(x-tao)^2 + w^2) to (x, y)
 * samples with Levenberg-Marquardt. Parameters are packed three per peak: L0, w, tao.
 */
public class lsqcurvefit {

    /**
     * Fits the peaks; a step outside [lb, ub] is clamped to the bound.
     *
     * @return the fitted parameters, packed like p0
     */
    public static double[] fit(double[] x, double[] y, double[] p0, double[] lb, double[] ub) {
        return fit(x, y, p0, lb, ub, false);
    }

    /**
     * With resetToStart a parameter that reaches or crosses its bound is reset to its start
     * value, as multilorzdFit does; otherwise it is clamped to the bound.
     */
    static double[] fit(double[] x, double[] y, double[] p0, double[] lb, double[] ub, boolean resetToStart) {
        MultivariateVectorFunction model = p -> {
            double[] v = new double[x.length];
            for (int i = 0; i < x.length; i++) {
                for (int k = 0; k < p.length; k += 3) {
                    double w2 = p[k + 1] * p[k + 1];
                    v[i] += p[k] * w2 / (4 * (x[i] - p[k + 2]) * (x[i] - p[k + 2]) + w2);
                }
            }
            return v;
        };
        MultivariateMatrixFunction jacobian = p -> {
            double[][] jac = new double[x.length][p.length];
            for (int i = 0; i < x.length; i++) {
                for (int k = 0; k < p.length; k += 3) {
                    double d = x[i] - p[k + 2];
                    double w = p[k + 1];
                    double den = 4 * d * d + w * w;
                    jac[i][k] = w * w / den;
                    jac[i][k + 1] = 8 * p[k] * w * d * d / (den * den);
                    jac[i][k + 2] = 8 * p[k] * w * w * d / (den * den);
                }
            }
            return jac;
        };
        ParameterValidator validator = params -> {
            for (int k = 0; k < params.getDimension(); k++) {
                double v = params.getEntry(k);
                if (resetToStart) {
                    if (v <= lb[k] || v >= ub[k]) {
                        params.setEntry(k, p0[k]);
                    }
                } else {
                    params.setEntry(k, Math.min(ub[k], Math.max(lb[k], v)));
                }
            }
            return params;
        };
        LeastSquaresBuilder builder = new LeastSquaresBuilder()
                .model(model, jacobian)
                .target(y)
                .start(p0)
                .parameterValidator(validator)
                .maxEvaluations(1_000_000)
                .maxIterations(1_000_000);
        RealVector solution = new LevenbergMarquardtOptimizer().optimize(builder.build()).getPoint();
        return solution.toArray();
    }
}
