package com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

public class NmfDecomposition {
	public static class Result{
		public RealMatrix W;
		public RealMatrix H;
		public int iter;
		public double[] HIS;
	}
	
	
	/**
	 * 矩阵分解。
	 * 将 m × n 张量 A 近似地分解成两个非负张量 W 和 H 的乘积。
	 * m 是变量数，n 是样本数，k 是张量的秩。
	 * @param A 由特征数据或功能性数据组成的非负 m × n 数据张量。
	 * @param k 张量的秩，即矩阵 W 和 H 的列数。
	 * @return 非负矩阵分解
	 */
	public static Result nmf(RealMatrix A, int k) {
		int m = A.getRowDimension();
		int n = A.getColumnDimension();
		int maxIter = 100;
		int minIter = 20;
		double tol = 1e-3;

		// 随机初始化 W 和 H
		RealMatrix W = MatrixUtils.createRealMatrix(m, k);
		RealMatrix H = MatrixUtils.createRealMatrix(k, n);
		// Seed 0 means every call with the same A and k starts from the same W and H, so repeated
		// runs give identical factors.
		Random rand = new Random(0);

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < k; j++) {
				W.setEntry(i, j, rand.nextDouble());
			}
		}

		for (int i = 0; i < k; i++) {
			for (int j = 0; j < n; j++) {
				H.setEntry(i, j, rand.nextDouble());
			}
		}

		// 迭代更新 W 和 H
		double[] HIS = new double[maxIter];
		RealMatrix WH = null;
		// Each pass solves H with W fixed, then W with the new H. W is found by transposing to A'
		// ≈ H'W' so the same solver can be used.
		for (int iter = 0; iter < maxIter; iter++) {
			// 求解 nnls(W, A, H)
			H = nnlsSolve(W, A, H);

			// 求解 nnls(H', A', W)
			W = nnlsSolve(H.transpose(), A.transpose(), W.transpose()).transpose();

			// 计算误差
			WH = W.multiply(H);
			double err = A.subtract(WH).getFrobeniusNorm();
			HIS[iter] = err;

			// 判断是否收敛
			if (iter >= minIter && Math.abs(HIS[iter] - HIS[iter - 1]) < tol) {
				// Stops only after at least 21 passes, and only when the error changes by less
				// than tol. HIS is trimmed to the passes actually run.
				return result(W, H, iter + 1, Arrays.copyOf(HIS, iter + 1));
			}
		}
		// Reaching here means 100 passes without meeting the tolerance, and HIS keeps all 100
		// errors.
		return result(W, H, maxIter, HIS);
	}
	
	private static Result result(RealMatrix W, RealMatrix H, int iter,double[] HIS){
		Result r = new Result();
		r.W = W;
		r.H = H;
		r.iter = iter;
		r.HIS = HIS;
		return r;
	}

	private static RealMatrix nnlsSolve(RealMatrix M, RealMatrix B, RealMatrix initX) {
		RealMatrix Xnew = initX.copy();
		RealMatrix Mt = M.transpose();//矩阵转置，行变为列，列变为行
		RealMatrix MtM = Mt.multiply(M);//相乘
		RealMatrix MtB = Mt.multiply(B);//相乘
		DecompositionSolver solver = new SingularValueDecomposition(MtM).getSolver();
		// The normal equations are solved without constraints, and the negatives are then set to
		// zero.
		Xnew = solver.solve(MtB);//求解 MtM.x=MtB

		// 限制 Xnew 中的负数元素
		for (int i = 0; i < Xnew.getRowDimension(); i++) {
			for (int j = 0; j < Xnew.getColumnDimension(); j++) {
				double v = Xnew.getEntry(i, j); 
				Xnew.setEntry(i, j, v<0d?0d:v);
			}
		}

		return Xnew;
	}
	
}
