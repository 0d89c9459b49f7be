package com.solrotra.nmr.algorithm.fitting;

import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.PointVectorValuePair;

/**
 * Converged when the Euclidean norm of the change in model values is at most yThreshold and every
 * parameter moved by at most its own xThreshold[i]. It also reports convergence once the iteration
 * cap is reached.
 */
public class SimpleVectorValueCheckerForFitting
    implements ConvergenceChecker<PointVectorValuePair> {
    /** Number of iterations corresponding to no convergence checks. */
    private static final int ITERATION_CHECK_DISABLED = -1;
    /** Absolute tolerance for each parameter change. */
    private final double[] xThreshold;
    /** Absolute tolerance for the change of the model values. */
    private final double yThreshold;
	/** real signal */
	private final double[] target;
    /** Maximal number of iterations allowed. */
    private final int maxIterationCount;

	/**
	 * @param xAbsoluteThreshold
	 *            Absolute tolerance threshold for each parameter.
	 * @param yAbsoluteThreshold
	 *            Absolute tolerance threshold for the model values.
	 * @param target
	 *            Real signal.
	 */
	public SimpleVectorValueCheckerForFitting(double[] xAbsoluteThreshold, double yAbsoluteThreshold, double[] target) {
		// -1 disables the iteration cap.
		this.maxIterationCount = ITERATION_CHECK_DISABLED;
		this.xThreshold = xAbsoluteThreshold;
		this.yThreshold = yAbsoluteThreshold;
		this.target = target;
	}

	/**
	 * @param xAbsoluteThreshold
	 *            Absolute tolerance threshold for each parameter.
	 * @param yAbsoluteThreshold
	 *            Absolute tolerance threshold for the model values.
	 * @param target
	 *            Real signal.
	 * @param maxIter
	 *            Maximum number of iterations.
	 */
	public SimpleVectorValueCheckerForFitting(double[] xAbsoluteThreshold, double yAbsoluteThreshold, double[] target, int maxIter) {
		this.xThreshold = xAbsoluteThreshold;
		this.yThreshold = yAbsoluteThreshold;
		this.target = target;
		// Must be positive so it can never equal the -1 sentinel.
		if (maxIter <= 0) {
			throw new NotStrictlyPositiveException(maxIter);
		}
		maxIterationCount = maxIter;
	}

    /** {@inheritDoc} */
    @Override
    public boolean converged(int iteration,
                             PointVectorValuePair previous,
                             PointVectorValuePair current) {
    	return converged2(iteration,previous,current);
    }

	private boolean converged2(int iteration, PointVectorValuePair previous,PointVectorValuePair current){
        //---Verify if the maximal number of iterations is exceeded.
        if (maxIterationCount != ITERATION_CHECK_DISABLED) {
            // Reaching the cap ends the optimization as converged, not as a failure.
            if (iteration >= maxIterationCount) {
                return true;
            }
        }
        final double[] x_p = previous.getPointRef();
        final double[] x_c = current.getPointRef();
        final double[] y_p = previous.getValueRef();
        final double[] y_c = current.getValueRef();
        // norm of the change in model values
		double  tol=0;
        for (int i = 0; i < y_p.length; i++) {
            final double pi = y_p[i];
            final double ci = y_c[i];
			tol+= (pi-ci)*(pi-ci) ;
        }
        // Example: value changes of 3 and 4 give a norm of 5.
        tol = Math.sqrt(tol);
        if(tol>yThreshold){
        	return false;
        }
        for (int i = 0; i < x_p.length; i++) {
            // xThreshold needs an entry for every parameter.
            if (Math.abs(x_p[i] - x_c[i]) > xThreshold[i]) {
                return false;
            }
        }
        return true;
	}
}
