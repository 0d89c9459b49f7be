/*
 * Computes a smooth baseline by penalized least squares. It minimizes the weighted squared
 * distance to the data plus iCof times the squared first differences of the baseline, which yields
 * a tridiagonal system solved by forward elimination and back substitution. smooth subtracts that
 * baseline from the input in place, while getBaseLine returns it.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

/**
 * <br>
 * <b>功能：</b>利用惩罚最小二乘法来拟合基线的三对角矩阵算法<br>
 * <b>用法：</b><br>
 */
public class TriDagSmooth
{
    /**
     * 利用“惩罚最小二乘法” (Penalized least squares) 拟合基线，并从输入数据中减去基线。
     * 基线应该有尽可能小的差分值，而基线区域（权重为1）则应尽量贴近数据，二者由系数结合，求解三对角方程组。
     * @param in 输入数据，处理后原地减去基线
     * @param iWeight 拟合权重
     * @param iCof 系数
     */
    public static void smooth(float[] in, int[] iWeight, int iCof)
    {
        int length = in.length;

        float[] out = getBaseLine(in, iWeight, iCof);

        for (int index = 0; index < length; ++index)
        {
            in[index] -= out[index];
        }
    }
    
    /**
     * 返回基线
     * 
     * @param in 输入数据
     * @param iWeight 拟合权重
     * @param iCof 系数
     * @return 基线
     */
    public static float[] getBaseLine(float[] in, int[] iWeight, int iCof)
    {
        return getBaseLine2(in, iWeight, iCof);
    }
    
    /**
     * 返回基线
     * 
     * @param in 输入数据
     * @param iWeight 拟合权重
     * @param iCof 系数
     * @return 基线
     */
    private static float[] getBaseLine2(float[] in, int[] iWeight, int iCof)
    {
        int length = in.length;

        double[] dLow = new double[length];
        double[] dMid = new double[length];
        double[] dUp = new double[length];
        double[] out = new double[length];
        double[] t = new double[length];

        dLow[0] = 0.0;
        // Rows come from the first-difference penalty: end rows carry iCof once and interior rows
        // twice, neighbours get −iCof, and each diagonal adds the point's weight. With iCof 1600
        // and weight 1, an interior row reads −1600, 3201, −1600.
        dMid[0] = iCof + iWeight[0];
        dUp[0] = -iCof;

        dLow[length - 1] = -iCof;
        dMid[length - 1] = iCof + iWeight[length - 1];
        dUp[length - 1] = 0.0;

        for (int row = 1; row < length - 1; row++)
        {
            dLow[row] = -iCof;
            dMid[row] = 2 * iCof + iWeight[row];
            dUp[row] = -iCof;
        }
        
        for (int index = 0; index < length; ++index)
        {
            // Zero-weight points add nothing to the right side, so neighbours alone set the
            // baseline there. With every weight zero and iCof above 0, the matrix is singular,
            // because a constant vector lies in its null space.
            t[index] = iWeight[index] * in[index];
        }

        double dBet = dMid[0];
        double[] dGam = new double[length];

        out[0] = t[0] / dBet;

        // 三对角矩阵追赶法：前向消元
        int row;
        for (row = 1; row < length; row++)
        {
            // dGam keeps each upper coefficient divided by the running pivot dBet, and back
            // substitution needs these again.
            dGam[row] = dUp[row - 1] / dBet;
            dBet = dMid[row] - dLow[row] * dGam[row];
            out[row] = (t[row] - dLow[row] * out[row - 1]) / dBet;
        }

        // 回代
        for (row = length - 2; row >= 0; row--)
        {
            out[row] -= dGam[row + 1] * out[row + 1];
        }
        
        float[] fBaseLine = new float[length];
        for (row = 0; row < length; ++row)
        {
            fBaseLine[row] = (float)out[row];
        }

        return fBaseLine;
    }
}
