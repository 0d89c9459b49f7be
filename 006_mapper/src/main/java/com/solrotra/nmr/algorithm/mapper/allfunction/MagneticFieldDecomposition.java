/*
 * Solves Bz_shim * lambda = Bz_target_field in the least-squares sense by truncated SVD. It sums
 * V_i * (U_i' * b) / sigma_i over singular values above 1e-14, giving one coefficient per column
 * of Bz_shim.
 */
package com.solrotra.nmr.algorithm.mapper.allfunction;

import org.ejml.data.DMatrixRMaj;
import org.ejml.data.Matrix;
import org.ejml.dense.row.CommonOps_DDRM;
import org.ejml.simple.SimpleSVD;

public class MagneticFieldDecomposition {

	/**
	 * 用SVD求解 Bz_shim * lambda = Bz_target_field，忽略过小的奇异值
	 * 
	 * @param Bz_shim
	 * @param Bz_target_field
	 * @return
	 */
	public static DMatrixRMaj SVDEquation(Matrix Bz_shim,
			Matrix Bz_target_field) {

		int n = Bz_shim.getNumCols();

		SimpleSVD svd = new SimpleSVD(Bz_shim, false);

		Matrix U = svd.getU().getMatrix();
		Matrix V = svd.getV().getMatrix();

		// Reading diags up to index n needs at least as many rows as columns, and both inputs must
		// be DMatrixRMaj for the casts below.
		double[] diags = svd.getSingularValues();
		double epsilon = 1e-14;

		DMatrixRMaj lambda = new DMatrixRMaj(n, 1);

		for (int i = 0; i < n; i++) {
			// For Bz_shim = diag(2, 1e-15) and target [4, 1], only the first term passes, so
			// lambda = [2, 0].
			if (diags[i] > epsilon) {

				DMatrixRMaj[] columnsVectorsU = new DMatrixRMaj[U.getNumCols()];
				DMatrixRMaj[] columnsVectorsV = new DMatrixRMaj[V.getNumCols()];

				DMatrixRMaj result = new DMatrixRMaj();

				CommonOps_DDRM.columnsToVector((DMatrixRMaj) U,
						columnsVectorsU);
				CommonOps_DDRM.columnsToVector((DMatrixRMaj) V,
						columnsVectorsV);

				CommonOps_DDRM.multTransA(columnsVectorsU[i],
						(DMatrixRMaj) Bz_target_field, result);

				CommonOps_DDRM.divide(result, diags[i]);
				CommonOps_DDRM.multAdd(columnsVectorsV[i], result, lambda);

			}

		}
		return lambda;
	}

}
