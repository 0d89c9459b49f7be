/*
 * Feeds two weighted observations to a MyFuncFitter, prints the returned coefficients, and
 * evaluates c0 * x^c1 * exp(-c2 * x) at x = 2 with them.
 */
package Test;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.fitting.WeightedObservedPoint;

public class LeastSquareExample {

    public static void main(String[] args) {
        MyFuncFitter fitter = new MyFuncFitter();

        ArrayList<WeightedObservedPoint> points = new ArrayList<>();
        // Arguments are weight, x, y: the points are (2, 4) and (3, 8), both with weight 1.
        WeightedObservedPoint point = new WeightedObservedPoint(1d, 2d, 4d);
        WeightedObservedPoint point2 = new WeightedObservedPoint(1d, 3d, 8d);
        points.add(point);
        points.add(point2);
        double[] coeffs = fitter.fit(points);

        // get back fitted results
        System.out.println(Arrays.toString(coeffs));
        // predict y
        System.out.println(coeffs[0] * Math.pow(2, coeffs[1]) * Math.exp(-coeffs[2] * 2));
    }
}
