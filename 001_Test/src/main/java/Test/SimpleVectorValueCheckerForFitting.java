package Test;

import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.PointVectorValuePair;

/**
 * Implementation of the {@link ConvergenceChecker} interface using
 * vector values.
 * <br/>
 * Convergence is considered to have been reached if the Euclidean distance
 * between the model values of two consecutive evaluations is not larger than
 * the Y threshold and the absolute change of every parameter is not larger
 * than its X threshold.
 * <br/>
 * The  {@link #converged(int,PointVectorValuePair,PointVectorValuePair)
 * converged} method will also return {@code true} if the maximum number of
 * iterations has been set and reached.
 */

public class SimpleVectorValueCheckerForFitting //
        implements ConvergenceChecker<PointVectorValuePair> {
    /**
     * If {@link #maxIterationCount} is set to this value, the number
     * of iterations will never cause
     * {@link #converged(int,PointVectorValuePair,PointVectorValuePair)}
     * to return {@code true}.
     */
    private static final int ITERATION_CHECK_DISABLED = -1;
    /**
     * One threshold per fitted parameter. It must have at least as many entries as the parameter
     * point.
     */
    private final double[] xThreshold;
    private final double yThreshold;
    private final double[] target;
    /**
     * Number of iterations after which the
     * {@link #converged(int,PointVectorValuePair,PointVectorValuePair)}
     * method will return true (unless the check is disabled).
     */
    private final int maxIterationCount;

    /**
     * Build an instance with specified thresholds.
     *
     * @param xThreshold Threshold for the X values.
     * @param yThreshold Threshold for the Objective Function values.
     */
    public SimpleVectorValueCheckerForFitting(double[] xThreshold, double yThreshold, double[] target) {
        // No iteration limit here, so only the two thresholds can end the search.
        this.maxIterationCount = ITERATION_CHECK_DISABLED;
        this.xThreshold = xThreshold;
        this.yThreshold = yThreshold;
        this.target = target;
    }

    /**
     * Builds an instance with specified thresholds.
     *
     * @param xThreshold  Threshold for the X values.
     * @param yThreshold  Threshold for the Objective Function values.
     * @param maxIter Maximum number of iterations.
     * @throws NotStrictlyPositiveException if {@code maxIter <= 0}.
     */
    public SimpleVectorValueCheckerForFitting(double[] xThreshold, double yThreshold, double[] target, int maxIter) {
        this.xThreshold = xThreshold;
        this.yThreshold = yThreshold;
        this.target = target;
        // Zero or less throws, so the disabled marker -1 cannot be passed through this
        // constructor.
        if (maxIter <= 0) {
            throw new NotStrictlyPositiveException(maxIter);
        }
        this.maxIterationCount = maxIter;
    }

    /** {@inheritDoc} */
    @Override
    public boolean converged(final int iteration,
                             final PointVectorValuePair previous,
                             final PointVectorValuePair current) {
        //this function will be used as the convergence criteria for the Least Square Fitting
        if (maxIterationCount != ITERATION_CHECK_DISABLED &&
                iteration >= maxIterationCount) {
            // Reaching the iteration limit counts as convergence even while values are still
            // changing.
            return true;
        }
        // the absolute changes of X and Y are used as convergence criteria.

        // Loop each element
        double[] x_p = previous.getPointRef();
        double[] x_c = current.getPointRef();

        double[] y_p = previous.getValueRef(); // the corresponding values of previous points estimated by the fitted model.
        double[] y_c = current.getValueRef(); // the corresponding values of Current points estimated by the fitted model.

        double diff=0;

        // Euclidean distance between the model values of the two evaluations. For example, changes
        // of 3 and 4 give 5.
        for (int j=0;j<y_p.length; j++){
            double pi=y_p[j];
            double ci=y_c[j];
            diff=diff+(pi-ci)*(pi-ci);
        }
        diff=Math.sqrt(diff);

        // Both tests must pass. A large model change fails first; after that, each parameter is
        // compared with its own threshold.
        if (diff>yThreshold){
            return false;
        }
        for (int i=0;i<x_p.length;i++){
            if (Math.abs(x_p[i]-x_c[i])>xThreshold[i]){
                return false;
            }
        }
        return true;
    }
}
