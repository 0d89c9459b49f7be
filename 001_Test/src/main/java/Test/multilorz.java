/*
 * Implements a Lorentzian peak a * b^2 / (4(x - c)^2 + b^2) and its gradient for Commons Math
 * parametric fitting: height a at x = c, falling to a / 2 at x = c ± b / 2.
 */
package Test;

import org.apache.commons.math3.analysis.ParametricUnivariateFunction;

class multilorz implements ParametricUnivariateFunction {
    @Override
    public double value(double x, double... parameters) {

        return parameters[0] * Math.pow(parameters[1], 2)
                / (4 * Math.pow(x - parameters[2], 2) + Math.pow(parameters[1], 2));
    }

    @Override
    public double[] gradient(double x, double... parameters) {
        final double a = parameters[0];
        final double b = parameters[1];
        final double c = parameters[2];
        // Partials with respect to a, b and c, each over the shared denominator D = 4(x - c)^2 +
        // b^2.
        return new double[]{
                Math.pow(b, 2) / (4 * Math.pow(x - c, 2) + Math.pow(b, 2)),
                (2 * a * b * (4 * Math.pow(x - c, 2) + Math.pow(b, 2)) - 2 * a * Math.pow(b, 3))
                        / Math.pow(4 * Math.pow(x - c, 2) + Math.pow(b, 2), 2),
                8 * a * Math.pow(b, 2) * (x - c) / Math.pow(4 * Math.pow(x - c, 2) + Math.pow(b, 2), 2)
        };
    }
}
