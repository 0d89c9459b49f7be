/*
 * Static element-wise helpers for Commons Math matrices: complex conjugate, square root and
 * product, a column sum, a threshold mask and a grand total. Methods that return a matrix build it
 * from copy() of their first argument or from a new zero row, so their inputs are left as they
 * were. conjureSelf and sqrtSelf instead overwrite the matrix passed in.
 */
package com.solrotra.nmr.algorithm.fid.linearprediction;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.Array2DRowFieldMatrix;
import org.apache.commons.math3.linear.FieldMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class MatrixHelper {
	static FieldMatrix<Complex> conjugate(FieldMatrix<Complex> matrix) {
		int pointNum = matrix.getColumnDimension();
		int traceNum = matrix.getRowDimension();
		FieldMatrix<Complex> out = matrix.copy();
		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				out.setEntry(i, j,  matrix.getEntry(i, j).conjugate());
			}
		}
		
		return out;
	}
	
	/**
	 * Conjugates in place, so any other reference to this matrix sees the changed values.
	 */
	static void conjureSelf(FieldMatrix<Complex> matrix) {
		int pointNum = matrix.getColumnDimension();
		int traceNum = matrix.getRowDimension();

		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				matrix.setEntry(i, j,  matrix.getEntry(i, j).conjugate());
			}
		}
	}
	
	/**
	 * Adds each row in turn to a 1-by-columns zero matrix, so entry j ends as the sum of column j;
	 * each add builds a new matrix.
	 */
	static FieldMatrix<Complex> sumColumn(FieldMatrix<Complex> matrix) {
		int pointNum = matrix.getColumnDimension();
		int traceNum = matrix.getRowDimension();
		
		FieldMatrix<Complex> sum = new Array2DRowFieldMatrix<Complex>(Complex.ZERO.getField(), 1, pointNum);
		
		for (int j = 0; j < traceNum; j++) {
			sum = sum.add(matrix.getSubMatrix(j, j, 0, pointNum - 1));
		}
		
		return sum;
 	}
	
	/**
	 * Complex.sqrt gives the principal root per entry; for example, -4 becomes 2i.
	 */
	static FieldMatrix<Complex> sqrt(FieldMatrix<Complex> matrix) {
		int pointNum = matrix.getColumnDimension();
		int traceNum = matrix.getRowDimension();
		FieldMatrix<Complex> out = matrix.copy();
		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				out.setEntry(i, j, matrix.getEntry(i, j).sqrt());
			}
		}
		
		return out;
	}
	
	static void sqrtSelf(FieldMatrix<Complex> matrix) {
		int pointNum = matrix.getColumnDimension();
		int traceNum = matrix.getRowDimension();

		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				matrix.setEntry(i, j, matrix.getEntry(i, j).sqrt());
			}
		}
	}
	
	/**
	 * This is an element-wise product, not a matrix product. It loops over matrix1's dimensions,
	 * so matrix2 must be at least that large or getEntry fails.
	 */
	static FieldMatrix<Complex> ebeMultiple(FieldMatrix<Complex> matrix1, FieldMatrix<Complex> matrix2) {
		int pointNum = matrix1.getColumnDimension();
		int traceNum = matrix1.getRowDimension();
		
		FieldMatrix<Complex> out = matrix1.copy();
		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				out.setEntry(i, j, matrix1.getEntry(i, j).multiply(matrix2.getEntry(i, j)));
			}
		}
		
		return out;
		
	}
	
	/**
	 * Sets each entry to 1 where it is greater than data, otherwise 0.
	 * @param inMatrix matrix to compare
	 * @param data threshold
	 * @return matrix of 1 and 0
	 */
	public static RealMatrix compareWithReal(RealMatrix inMatrix, double data) {
		int pointNum = inMatrix.getColumnDimension();
		int traceNum = inMatrix.getRowDimension();
		RealMatrix outMatrix = inMatrix.copy();
		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				// A NaN entry compares false and becomes 0.
				outMatrix.setEntry(i, j, inMatrix.getEntry(i, j) > data ? 1 : 0);
			}
		}
		
		return outMatrix;
	}
	
	/**
	 * Applied to the 0/1 result of compareWithReal, this counts the entries above the threshold.
	 */
	public static double sumAllElements(RealMatrix inMatrix) {
		int pointNum = inMatrix.getColumnDimension();
		int traceNum = inMatrix.getRowDimension();
		double outData = 0;
		
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j ++) {
				outData += inMatrix.getEntry(i, j);
			}
		}
		
		return outData;
	}
}
