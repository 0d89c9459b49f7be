/*
 * Fits y = I0 + P·exp(-x/T1) to sampled data by Levenberg–Marquardt least squares from
 * commons-math3. fit derives a starting point and tolerances from the data. T1Problem supplies the
 * model and its Jacobian over the shared x array. A validator keeps I0 and T1 positive and P
 * negative, and SimpleVectorValueCheckerForFitting decides convergence. The result is {I0, P, T1,
 * err}, where err is the residual sum of squares divided by the total sum of squares of y.
 */
package com.solrotra.nmr.algorithm.fitting;

import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.FastMath;

/**
 * 主要功能是输入x，y数组，输出I0,amplitude,T1及拟合误差
 * y=I0+amplitude*exp(-x/T1)
 */
public class T1 {

	public static double[] fit(double[] x, double[] y) {
		return fit2(x, y);
	}

	private static double[] fit2(double[] x, double[] y) {
		// x and y must have the same non-zero length; the start uses the first, middle and last
		// samples.
		int n = x.length;
		// maxIterations
		int maxEval = 1000000;
		// starting point
		double I0_start=y[n-1];
		double P_start=y[0] - I0_start;
		// Solves the model at the middle sample with I0 and P fixed; e.g. y[0]=2, y[n-1]=10,
		// x[n/2]=50 and y[n/2]=5.148 give P_start=-8, ratio 0.6065, log -0.5 and T1_start=100. A
		// ratio outside (0, 1) gives a start that is not a positive finite number.
		double T1_start=-x[n/2]/Math.log((y[n/2] - I0_start)/P_start);
		double[] start = { I0_start, P_start, T1_start};
		// convergence thresholds
		double parameterRelativeThreshold=1.e-6,functionRelativeThreshold=1.e-6;
		double[] xTol = new double[start.length];
		// Each parameter tolerance is 1e-6 times that parameter's start value.
		xTol[0] = parameterRelativeThreshold * I0_start;
		xTol[1] = parameterRelativeThreshold * P_start;
		xTol[2] = parameterRelativeThreshold * T1_start;
		double yAvarage = 0,yTol =0,sumReal =0;
		for (int i = 0; i < y.length; i++) {
			yAvarage +=y[i];
		}
		yAvarage = yAvarage/y.length;
		for (int i = 0; i < y.length; i++) {
			sumReal += (y[i]- yAvarage)*(y[i]- yAvarage);
		}
		// yTol is 1e-6 times the root of the total sum of squares about the mean; sumReal is
		// reused later as the error denominator.
		yTol = Math.sqrt(sumReal)*functionRelativeThreshold;
		// create model problem
		T1Problem problem = new T1Problem(x);
		// Unit weights make this an unweighted fit.
		double[] weights = new double[y.length];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = 1;
		}
		// build the problem using a fluent interface
		LeastSquaresBuilder builder = new LeastSquaresBuilder();
		// The fit counts as converged when the Euclidean change of the model values is within yTol
		// and every parameter has moved within its xTol.
		builder.checkerPair(new SimpleVectorValueCheckerForFitting(xTol,yTol,y));
		// This checker has no iteration cap, so these limits end a fit that never converges, and
		// optimize throws when they are exceeded.
		builder.maxEvaluations(maxEval).maxIterations(maxEval);
		builder.target(y).weight(new DiagonalMatrix(weights)).start(start);
		builder.model(problem.getModelFunction(),problem.getModelFunctionJacobian());
		//to custom the parameter validate, like not-negative
		builder.parameterValidator(new ParameterValidator() {
			// Called on each trial point; out-of-range values are replaced, e.g. a step to T1 = -5
			// is reset to 0.1, I0 ≤ 0 becomes 1 and P ≥ 0 becomes -1, so the curve rises toward a
			// positive I0.
			@Override
			public RealVector validate(RealVector params) {
				double I0 = params.getEntry(0);
				if (I0 <= 0) {
					I0 = 1;
					params.setEntry(0, I0);
				}
				double P = params.getEntry(1);
				if (P >= 0){
					P = -1;
					params.setEntry(1, P);
				}
				double T1 = params.getEntry(2);
				if (T1 <= 0) {
					T1 = 0.1;
					params.setEntry(2, T1);
				}
				return params;
			}
		});

		// Lev-Mar优化算法：阻尼系数会根据每次迭代的结果进行调整，如果新的目标函数值小于旧的目标函数值，说明当前迭代步骤是有效的，
		// 则调整阻尼系数变小，相当于使用牛顿法；如果新的目标函数值大于旧的目标函数值，说明当前迭代结果不理想，则调整阻尼系数变大，
		// 相当于梯度下降法，以便在下一次迭代中更加稳定地收敛。通过不断地调整阻尼系数，Lev-Mar算法在拟合问题中实现了一种自适应的优化策略。
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();

		LeastSquaresOptimizer.Optimum optimum= optimizer.optimize(builder.build());
		RealVector solution = optimum.getPoint();
		double I0 = solution.getEntry(0);
		double P = solution.getEntry(1);
		double T1 = solution.getEntry(2);
		double[] yFit = new double[y.length];
		for (int i = 0; i < yFit.length; i++) {
			// Recomputes the fitted curve from the final parameters.
			yFit[i] = I0 + P * FastMath.exp(-x[i] /T1);
		}
		double  err=0;
		for (int i = 0; i < y.length; i++) {
			err += (yFit[i]- y[i])*(yFit[i]- y[i]);
		}
		// err equals 1 − R²; e.g. a residual sum of 0.5 over a total of 50 gives 0.01. Constant y
		// makes sumReal 0, so err becomes NaN or infinite.
		err = err/sumReal;
		double[] result = {I0,P,T1,err};
		int evaNum = optimum.getEvaluations();
		int iteNum = optimum.getIterations();
		NmrAlgorithmLog.getLogger4j().debug("T1 evaluations number: "+evaNum+", iterations number："+iteNum);
		NmrAlgorithmLog.getLogger4j().debug("T1 : I0,P,T1,err: "+I0+","+P+","+T1+","+err);
		return result;
	}


	/**
	 * Holds a reference to the x samples that the model and Jacobian closures share.
	 */
	static class T1Problem {
		double[] x;

		public T1Problem(double[] x) {
			this.x = x;
		}

		public MultivariateVectorFunction getModelFunction() {
			return new MultivariateVectorFunction() {
				@Override
				public double[] value(final double[] parameters) {
					final double[] values = new double[x.length];
					for (int i = 0; i < values.length; i++) {
						values[i] = parameters[0] + parameters[1] * FastMath.exp( -x[i]/ parameters[2]);
					}
					return values;
				}
			};
		}

		public MultivariateMatrixFunction getModelFunctionJacobian() {
			return new MultivariateMatrixFunction() {
				@Override
				public double[][] value(double[] parameters) {
					// One row per sample, with columns in parameter order I0, P, T1.
					final double[][] jacobian = new double[x.length][3];
					for (int i = 0; i < jacobian.length; i++) {
						final double T1 = parameters[2];
						final double tOverT1 = x[i]/T1;
						final double exp = FastMath.exp(-tOverT1);

						jacobian[i][0] = 1;
						jacobian[i][1] = exp;
						// d/dT1 of P·exp(-x/T1) is P·exp(-x/T1)·x/T1².
						jacobian[i][2] = parameters[1]*exp*tOverT1/T1;
					}
					return jacobian;
				}
			};
		}
	}
}
