/*
 * Fits a single exponential decay y = P0 * exp(-x / T2) to a sampled signal with the
 * Levenberg-Marquardt optimizer of Apache Commons Math. fit2 derives start values from the first
 * and middle samples and sets parameter and value tolerances. It builds the least-squares problem
 * from T2Problem's model and analytic Jacobian and resets non-positive parameters during
 * iteration. At the end it reports the residual sum of squares divided by the total sum of squares
 * around the mean. The result holds P0, T2 and that error ratio in that order.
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

public class T2 {
	/**
	 * 使用最小二乘法计算低场核磁T2，返回值中包含拟合误差
	 * 
	 * @param x 信号序列，一般是从零开始的一组等差数列
	 * @param y 信号强度
	 * @return double[3]（依次为P0(接收器增益),T2(秒),FittingError）
	 */
	public static double[] fit(double[] x, double[] y) {
		return fit2(x, y);
	}

	/**
	 * 计算T2参数以及残差平方和，使用Apache Common Math
	 */
	private static double[] fit2(double[] x, double[] y) {
		// x and y must be non-empty and of equal length; index size / 2 supplies the middle sample
		// for the start estimate.
		int size = x.length;

		// 初始起点
		double P_start = y[0];
		// ln(y)与x具有线性关系，根据任意两点计算出斜率，进而得出T2的初始值
		double T2_start = (-x[size / 2]) / Math.log((y[size / 2] / P_start));

		// The T2 start solves ln(y_mid / y0) = -x_mid / T2, so x_mid = 10 and y_mid = y0 * e^-1
		// give T2_start = 10; it is positive only when y_mid < y0.
		double[] start = { P_start, T2_start };
		// 设置容许误差
		double factor = 1e-6;
		// Parameter tolerances are 1e-6 of each starting value.
		double[] xTol = { P_start * factor, T2_start * factor };
		// 计算y的均方收敛准则
		double all = 0;
		for (int i = 0; i < y.length; i++) {
			all = all + y[i];
		}
		double yAvarage = all / y.length;
		double sumReal = 0;
		for (int i = 0; i < y.length; i++) {
			sumReal = sumReal + (y[i] - yAvarage) * (y[i] - yAvarage);
		}
		// The value tolerance is 1e-6 times the square root of the total sum of squares about the
		// mean; sumReal is reused later as the error denominator.
		double yTol = Math.sqrt(sumReal) * factor;
		// 计算模型
		T2Problem problem = new T2Problem(x);

		// 非零的权重，所有值都一样
		double[] weights = new double[y.length];
		Arrays.fill(weights, 1.0);

		// 构建最小二乘问题，包括问题描述，算法设置，初始值等
		LeastSquaresBuilder builder = new LeastSquaresBuilder();
		// The convergence checker receives both tolerances and the target y; its stopping rule is
		// defined by SimpleVectorValueCheckerForFitting.
		builder.checkerPair(new SimpleVectorValueCheckerForFitting(xTol, yTol, y));
		// Very high evaluation and iteration caps leave stopping to the checker; reaching a cap
		// makes the optimizer throw rather than return.
		builder.maxEvaluations(1000000).maxIterations(1000000);
		builder.target(y).weight(new DiagonalMatrix(weights)).start(start);
		builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());
		// 限制参数不能为负，计算过程中如果某次迭代中参数为负将自动设置为0.1
		builder.parameterValidator(new ParameterValidator() {
			// Runs on each trial point: P0 or T2 at or below zero becomes 0.1, which also keeps x
			// / T2 in the model from dividing by zero.
			public RealVector validate(RealVector params) {
				double p = params.getEntry(0);
				if (p <= 0.0) {
					p = 0.1;
				}
				params.setEntry(0, p);

				double t2 = params.getEntry(1);
				if (t2 <= 0.0) {
					t2 = 0.1;
				}
				params.setEntry(1, t2);
				return params;
			}
		});

		// 构建优化器，包括算法设置，本例类型为Levenberg-Marquardt
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
		// 执行优化，获得最优值和解
		LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());
		RealVector solution = optimum.getPoint();

		// 提取参数P0和T2
		double p0 = solution.getEntry(0);
		double p1 = solution.getEntry(1);

		// 构造残差数组，同样长度和x或y数组
		double[] yFit = new double[y.length];
		for (int i = 0; i < yFit.length; i++) {
			yFit[i] = p0 * FastMath.exp(-x[i] / p1);
		}
		double sumFit = 0;
		for (int i = 0; i < y.length; i++) {
			sumFit = sumFit + (yFit[i] - y[i]) * (yFit[i] - y[i]);
		}
		// The ratio is SSE / SST, so 0 is a perfect fit and 1 is no better than predicting the
		// mean of y.
		double err = sumFit / sumReal;

		double[] result = new double[3];
		result[0] = p0;
		result[1] = p1;
		result[2] = err;

		// 输出迭代次数
		int evaNum = optimum.getEvaluations();
		int iteNum = optimum.getIterations();
		NmrAlgorithmLog.getLogger4j().debug("T2 evaluations number: " + evaNum + ", iterations number：" + iteNum);
		NmrAlgorithmLog.getLogger4j().debug("T2 : P,T2,err: " + p0 + "," + p1 + "," + err);

		return result;
	}

	/**
	 * Holds the sample positions x shared by the model and Jacobian closures.
	 */
	static class T2Problem {
		double[] x;

		public T2Problem(double[] x) {
			this.x = x;
		}

		// 定义函数模型
		public MultivariateVectorFunction getModelFunction() {
			return new MultivariateVectorFunction() {
				public double[] value(double[] params) {
					// params是函数的输入参数，params[0]和params[1]就是P0和T2
					double[] values = new double[x.length];

					for (int i = 0; i < values.length; i++) {
						values[i] = params[0] * FastMath.exp(-x[i] / params[1]);
					}
					return values;
				}

			};
		}

		// 定义函数模型的雅可比矩阵
		public MultivariateMatrixFunction getModelFunctionJacobian() {
			return new MultivariateMatrixFunction() {
				public double[][] value(double[] params) {
					double[][] jacobian = new double[x.length][2];
					for (int i = 0; i < jacobian.length; i++) {
						double p1 = params[1];
						double tOp1 = x[i] / p1;
						// Partial derivatives: d/dP0 = exp(-x/T2) and d/dT2 = P0 * exp(-x/T2) * x
						// / T2^2, the last factor written as tOp1 / p1.
						jacobian[i][0] = FastMath.exp(-tOp1);
						jacobian[i][1] = params[0] * FastMath.exp(-tOp1) * tOp1 / p1;
					}
					return jacobian;
				}

			};
		}

	}
}
