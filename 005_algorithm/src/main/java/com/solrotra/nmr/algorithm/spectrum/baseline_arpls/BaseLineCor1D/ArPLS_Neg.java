/*
 * Estimates a baseline by iterative reweighted penalized least squares. The penalty H = lamda·DᵀD
 * is built once. Each pass solves (W + H)·z = W·y with a sparse Cholesky solver and derives new
 * weights from the masked residuals. It stops when the weights settle or the iteration cap is
 * reached, and returns the last solved z as the baseline.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor1D;

import com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons.CommonFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ejml.data.DMatrixSparseCSC;
import org.ejml.sparse.csc.CommonOps_DSCC;
import org.ejml.sparse.csc.decomposition.chol.CholeskyUpLooking_DSCC;
import org.ejml.sparse.csc.linsol.chol.LinearSolverCholesky_DSCC;
import org.ejml.sparse.csc.mult.ImplMultiplication_DSCC;

/**
 * Asymmetrically reweighted penalized least squares smoothing
 *
 */
public class ArPLS_Neg {
	public static float[] fitting(float[] y, double lamda, double ratio,float[] w0,int peakflag[], int MaxIter) {
		return _fitting(y, lamda, ratio,w0,peakflag, MaxIter);
	}

	/**
	 *
	 *  y 输入信号
	 *  lamda 平滑参数
	 *  ratio 迭代停止阈值，权重相对变化小于该值时停止
	 *  w0 初始权重
	 *  peakflag 与残差相乘的峰标记
	 *  MaxIter 最大迭代次数
	 *  @return baseLine
	 *
	 * 使用sparse 矩阵方式实现
	 *
	 *
	 */
	private static float[] _fitting(float[] y, double lamda, double ratio,float[] w0, int peakflag[],int MaxIter) {

		int N = y.length;
		float[] z = new float[N]; // 预测值
		float[] d = new float[N];
		float[] wt = new float[N];
		// Cloned so the caller's initial weights are not changed by the update at the end of each
		// pass.
		float[] w = w0.clone();
		float[] diffBetWandWt = new float[N];
		// 二阶差分矩阵

		DMatrixSparseCSC D = new DMatrixSparseCSC(N - 2, N);
		for (int i = 0; i < N - 2; i++) {
			D.set(i, i, 1.0D);
			D.set(i, i + 1, -2.0D);
			D.set(i, i + 2, 1.0D);
		}

		// H = lamda * D^T * D
		DMatrixSparseCSC DT = new DMatrixSparseCSC(N, N - 2);
		CommonOps_DSCC.transpose(D, DT, null);


		DMatrixSparseCSC DDT = new DMatrixSparseCSC(N, N);
		DMatrixSparseCSC H = new DMatrixSparseCSC(N, N);
		ImplMultiplication_DSCC.mult(DT, D, DDT, null, null);
		CommonOps_DSCC.scale(lamda,DDT,H);

		DMatrixSparseCSC W = new DMatrixSparseCSC(N, N);// 权重矩阵

		DMatrixSparseCSC C = new DMatrixSparseCSC(N, N);
		DMatrixSparseCSC WY = new DMatrixSparseCSC(N, 1);

		DMatrixSparseCSC ZMatrix = new DMatrixSparseCSC(N, 1);
		int iter = 0;
		LinearSolverCholesky_DSCC solverCholesky_dscc =
				new LinearSolverCholesky_DSCC(new CholeskyUpLooking_DSCC(), null );

		while (true) {

			iter += 1;
			for (int i = 0; i < N; i++) {
				W.set(i, i, w[i]);

			}

			// C is rebuilt and refactored every pass because only the diagonal W changes between
			// passes.
			CommonOps_DSCC.add(1, W, 1, H, C, null, null);

			for (int i = 0; i < N; i++) {
				WY.set(i, 0, w[i] * y[i]);
			}

			solverCholesky_dscc.setA(C);
			solverCholesky_dscc.solveSparse(WY,ZMatrix);

			//求解结果出现 NaN 时，将 z 全部置零
			for (int i = 0; i < N; i++) {
				z[i] = (float) ZMatrix.get(i, 0);
				// A single NaN makes the whole baseline zero for this pass, so the residual step
				// then sees the raw signal.
				if(Float.isNaN(z[i])){
					Arrays.fill(z,0.0f);
					break;
				}
			}

			//dn 收集负残差
			List<Float> dn = new ArrayList<Float>();
			for(int i =0;i<N;i++){
				// A zero peakflag zeroes the residual, so that point never joins dn and its weight
				// is computed from d = 0.
				d[i] = peakflag[i]*(y[i] - z[i]);
				if(d[i]<0) dn.add(d[i]);
			}
			float[] meanAndStd = CommonFunction.getMeanAndStd(dn);
			for (int i = 0; i < wt.length; i++) {
				// This is a logistic weight centered at 2·[1] − [0] of the negative residuals and
				// scaled by [1]. With [0] = −1 and [1] = 1 the center is 3, so d = 3 gives 0.5, d
				// = 0 gives about 0.998, and large positive residuals approach 0.
				wt[i] = 1.0F / (float) (1.0 + Math.exp(2.0F * (d[i]-(2.0F*meanAndStd[1]-meanAndStd[0])) / meanAndStd[1]));
				diffBetWandWt[i] = w[i] - wt[i];
			}

			double n1 = CommonFunction.norm(diffBetWandWt);
			double n2 = CommonFunction.norm(w);
			double resNorm = n1 / n2;
			// The test compares |w − wt| / |w|, and the z returned here was solved with the old
			// weights w; a MaxIter of 1 or less returns after the first solve.
			if ((resNorm < ratio) || (iter >= MaxIter)) {
				return z;
			}
			w = wt.clone();

		}
	}


	private DMatrixSparseCSC Cholesky(DMatrixSparseCSC C) {

		CholeskyUpLooking_DSCC cholesky = new CholeskyUpLooking_DSCC();
		cholesky.decompose(C);
		return cholesky.getL();

	}
}
