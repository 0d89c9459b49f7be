/*
 * Fits a polynomial of the given order to x,y points by ordinary least squares. It builds the
 * Vandermonde matrix V, forms the normal equations (VᵀV)c = Vᵀy, and solves them with a Commons
 * Math LU decomposition. Coefficients come back in ascending power, so c[0] is the constant term.
 */
package com.solrotra.nmr.rfcorrection.util;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class RfPolyFitUtils {

    /*
     * 实现n阶多项式的最小二乘法拟合
     * &param polyorder 拟合的阶次
     * &param axisX_in 输入的X轴数组
     * &param axisY_in 输入的Y轴数组
     * @return 返回多项式的系数列表
     */
    public static double[] PolyFit(double[] axisX_in, double[] axisY_in, int polyOrder){

        // Empty or mismatched arrays are rejected, but polyOrder is not checked. With fewer
        // distinct x values than polyOrder+1, VᵀV is singular and the LU solver throws
        // SingularMatrixException.
        if(axisX_in.length == 0 || axisX_in.length != axisY_in.length){
            throw new IllegalArgumentException("Input data is illegal!");
        }

        int i = 0, j = 0;
        int polyFactorsNum = polyOrder + 1;

        int dataLength_in = axisX_in.length;
        int startIndex = 0;
        int dataLength = dataLength_in;

        double[] axisX = new double[dataLength];
        double[] axisY = new double[dataLength];

        System.arraycopy(axisX_in, startIndex, axisX, 0, dataLength);
        System.arraycopy(axisY_in, startIndex, axisY, 0, dataLength);

        double vandermondeMatrix[][] = new double[dataLength][polyFactorsNum];

        for(i = 0; i < dataLength; i ++){
            for(j = 0; j < polyFactorsNum; j ++){
                // Row i is [1, x, x², …]; for x=2 and order 2 that gives [1, 2, 4]. Math.pow(0, 0)
                // is 1, so the constant column is all ones even at x=0.
                vandermondeMatrix[i][j] = Math.pow(axisX[i],j);
            }
        }

        double zdMatrix[][] = new double[polyFactorsNum][polyFactorsNum];

        // Entry [i][j] becomes the sum over all points of x^(i+j), that is VᵀV, which is symmetric
        // and of size (polyOrder+1) squared.
        for(i = 0; i < polyFactorsNum; i ++){
            for(j = 0; j < polyFactorsNum; j ++){
                zdMatrix[i][j] = 0.;
                for(int k = 0; k < dataLength; k++){
                    zdMatrix[i][j] += (vandermondeMatrix[k][i] * vandermondeMatrix[k][j]);
                }
            }
        }

        double yMatrix[] = new double[polyFactorsNum];

        // Entry i becomes the sum of y·x^i, that is Vᵀy.
        for(i = 0; i < polyFactorsNum; i ++){
            yMatrix[i] = 0.;
            for(j = 0; j < dataLength; j ++){
                yMatrix[i] += ((vandermondeMatrix[j][i] * axisY[j]));
            }
        }

        // use apache-math3 library
        RealMatrix zdMatrix2 = MatrixUtils.createRealMatrix(zdMatrix);
        RealVector yVector = MatrixUtils.createRealVector(yMatrix);

        // Example: points (0,1), (1,3), (2,5) at order 1 give VᵀV=[[3,3],[3,5]] and Vᵀy=[9,13].
        // Solving 3a+3b=9 and 3a+5b=13 gives b=2 and a=1, so the result is [1, 2], meaning y=1+2x.
        RealVector outVector = new LUDecomposition(zdMatrix2).getSolver().solve(yVector);

        double[] outDoubleArray = outVector.toArray();
        double[] outFloatArray = new double[outDoubleArray.length];

        for(i = 0; i < outDoubleArray.length; i ++){
            outFloatArray[i] = outDoubleArray[i];
        }

        return outFloatArray;
    }
}
