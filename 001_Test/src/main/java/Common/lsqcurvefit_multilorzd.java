package Common;

/**
 * Least-squares fit of a group of adjacent Lorentzians, the several-peak form of multilorzdFit:
 * parameters are packed three per peak (L0, w, tao), and a parameter that reaches or crosses its
 * bound is reset to its start value.
 */
public class lsqcurvefit_multilorzd {

    /**
     * @return the fitted parameters, packed like p0
     */
    public static double[] fit(double[] x, double[] y, double[] p0, double[] lb, double[] ub) {
        return lsqcurvefit.fit(x, y, p0, lb, ub, true);
    }
}
