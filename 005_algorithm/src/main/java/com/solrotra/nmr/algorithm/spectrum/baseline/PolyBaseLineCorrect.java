/*
 * Fits a polynomial baseline of order 0 to 9 to one channel of an interleaved spectrum by least
 * squares. calPolyFactor first pulls every second value out of the array. It then marks peak
 * ranges found by two detectors, bridges those ranges with straight lines and fits once. It then
 * overwrites the peak points with that first fit and fits again; the coefficients come back in
 * ascending power order. calBaseLineX supplies the standardized abscissa the fit expects, one
 * entry per extracted point, and calPolyLine turns coefficients back into a curve over that same
 * abscissa.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * <br>
 * <b>功能：</b>多项式基线，最小二乘方法，拟合基线<br>
 * <b>用法：</b><br>
 */
public class PolyBaseLineCorrect
{
    /**
     * 计算多项式的系数，让基线和振幅基本都为0
     * 
     * @param spectrumData 输入谱数据（实部虚部交错）
     * @param zeroOrImag 取实部或虚部的偏移
     * @param iPolyOrder 多项式阶次
     * @param baseLineX 基线横坐标
     * @return 多项式系数
     */
    public static float[] calPolyFactor(float[] spectrumData, int zeroOrImag, int iPolyOrder, float[] baseLineX)
    {
        return calPolyFactor2(spectrumData, zeroOrImag, iPolyOrder, baseLineX);
    }
    
    /**
     * 计算多项式的系数，让基线和振幅基本都为0
     * 
     * @param spectrumData 输入谱数据（实部虚部交错）
     * @param zeroOrImag 取实部或虚部的偏移
     * @param iPolyOrder 多项式阶次
     * @param baseLineX 基线横坐标
     * @return 多项式系数
     */
    private static float[] calPolyFactor2(float[] spectrumData, int zeroOrImag, int iPolyOrder, float[] baseLineX)
    {
        // polyOrder入参不合法
        if (iPolyOrder < 0 || iPolyOrder > 9)
        {
            throw new IllegalArgumentException("Input polyorder is invalid.");
        }
        
        // 初始化各项系数
        int iNoiseFactor = 4;
        float dCwtScale = 0.001F;
        // Half the array length is the point count, so a trailing odd value is never read.
        int iPointNum = spectrumData.length / 2;
        float[] tempData = new float[iPointNum];
        float[] baseLineY = new float[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            // zeroOrImag acts as an offset of 2 or 3: 2 reads positions 0, 2, 4 and so on, and 3
            // reads 1, 3, 5 and so on. For an even-length array, any other value indexes outside
            // it. tempData keeps the raw channel, while baseLineY is rewritten later.
            tempData[index] = spectrumData[2 * index + zeroOrImag - 2];
            baseLineY[index] = spectrumData[2 * index + zeroOrImag - 2];
        }
        
        // 峰识别（非基线区域，启发式识别）
        int[] allPeaks1 = getPeaks(spectrumData, iNoiseFactor, dCwtScale);
        int[] allPeaks2 = BaselineUtil.getPeaks(tempData, iNoiseFactor, dCwtScale);
        ArrayList<Integer> list1 = AlgorithmUtils.intArrayToList(allPeaks1);
        ArrayList<Integer> list2 = AlgorithmUtils.intArrayToList(allPeaks2);
        list1.addAll(list2);
        allPeaks1 = AlgorithmUtils.listToIntArray(list1);
        
        // 权重重新赋值
        int[] weight = new int[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            weight[index] = 1;
        }
        
        // Each pair is an inclusive start/end range. Every point inside it gets weight 0 and the
        // rest keep weight 1, which is how fillPeak later knows which points to overwrite.
        for (int i = 0; i < allPeaks1.length / 2; ++i)
        {
            int iPeakStartIndex = allPeaks1[i * 2];
            int iPeakEndIndex = allPeaks1[i * 2 + 1];
            for (int k = iPeakStartIndex; k <= iPeakEndIndex; ++k)
            {
                weight[k] = 0;
            }
        }
        
        // 用线性插值的方法，填充峰区域，得到无峰的谱图
        linearInterp(baseLineY, allPeaks1);
        
        // 拟合基线，填补峰区域
        float[] polyFactors = new float[iPolyOrder + 1];
        // PolyFit trims the ends and solves the normal equations, and its result replaces the
        // array allocated just above.
        polyFactors = PolyFit(baseLineX, baseLineY, iPolyOrder);
        
        // 用拟合的到的基线，修改峰区域的数据
        float[] baseLineY_fit = calPolyLine(baseLineX, polyFactors);
        // The straight-line bridges only served the first fit. The same zero-weight points now
        // take the first-fit curve instead, so the second fit sees a peak-free trace that follows
        // the polynomial shape rather than the chords, while weight-1 points still hold measured
        // values.
        fillPeak(baseLineY, weight, baseLineY_fit);
        
        // 再次拟合得到最终基线
        polyFactors = PolyFit(baseLineX, baseLineY, iPolyOrder);
        
        return polyFactors;
    }
    
    /**
     * 根据多项式阶次，系数，顺序点位置画出多项式基线
     * 
     * @param baseLineX 基线横坐标
     * @param polyFactors 多项式系数
     * @return 多项式基线
     */
    public static float[] calPolyLine(float[] baseLineX, float[] polyFactors)
    {
        // Coefficient j multiplies x to the power j, so the array length fixes the degree. For
        // example, factors {1, 2, 3} at x = 0.5 give 1 + 1 + 0.75 = 2.75.
        if (polyFactors == null || polyFactors.length == 0)
        {
            throw new IllegalArgumentException("Input poly factors is invalid!");
        }
        
        int pointNum = baseLineX.length;
        int iPolyOrder = polyFactors.length;
        
        float[] polyLine = new float[pointNum];
        for (int i = 0; i < pointNum; ++i)
        {
            for (int j = 0; j < iPolyOrder; ++j)
            {
                // Math.pow works in double and the += narrows each step back to float. The curve
                // has one value per abscissa entry.
                polyLine[i] += polyFactors[j] * Math.pow(baseLineX[i], j);
            }
        }
        
        return polyLine;
    }
    
    /**
     * 拟合多项式基线
     * 
     * @param baseLineX_in 基线横坐标
     * @param baseLineY_in 基线纵坐标
     * @param iPolyOrder 多项式阶次
     * @return 多项式系数
     */
    private static float[] PolyFit(float[] baseLineX_in, float[] baseLineY_in, int iPolyOrder)
    {
        // 数据长度必须大于0
        if (baseLineX_in.length == 0 || baseLineX_in.length != baseLineY_in.length)
        {
            throw new IllegalArgumentException("Input data is illegal!");
        }
        
        // 多项式阶次（order）=N，求N+1个多项式系数
        int polyFactorsNum = iPolyOrder + 1;
        
        // 为避免端点值对范德蒙德矩阵的影响，取数组的中间部分求解范德蒙德矩阵
        int dataLength_in = baseLineX_in.length;
        // One thirty-second of the points is dropped from each end. For example, 1024 points lose
        // 32 on each side and 960 are fitted, while fewer than 32 points lose nothing.
        int iExceptNum = dataLength_in / 32;
        int dataLength = dataLength_in - 2 * iExceptNum;
        float[] baseLineX = new float[dataLength];
        float[] baseLineY = new float[dataLength];
        System.arraycopy(baseLineX_in, iExceptNum, baseLineX, 0, dataLength);
        System.arraycopy(baseLineY_in, iExceptNum, baseLineY, 0, dataLength);
        
        // vandermonde矩阵，dataLength*N的矩阵
        double[][] vandermondeMatrix = new double[dataLength][polyFactorsNum];
        
        // 计算vandermonde矩阵
        for (int i = 0; i < dataLength; i++)
        {
            for (int j = 0; j < polyFactorsNum; j++)
            {
                // Row i holds 1, x, x squared and so on up to x to the order for point i. With x
                // standardized by calBaseLineX, its magnitude stays at most about 1.73, so even
                // the ninth power stays near 140.
                vandermondeMatrix[i][j] = Math.pow(baseLineX[i], j);
            }
        }
        
        // 计算正规化矩阵ZD
        double[][] zdMatrix = new double[polyFactorsNum][polyFactorsNum];
        
        // Entry (i, j) of the square normal matrix VᵀV is the sum of x to the power i + j over the
        // kept points.
        for (int i = 0; i < polyFactorsNum; i++)
        {
            for (int j = 0; j < polyFactorsNum; j++)
            {
                zdMatrix[i][j] = 0.0f;
                
                for (int k = 0; k < dataLength; k++)
                {
                    zdMatrix[i][j] += vandermondeMatrix[k][i] * vandermondeMatrix[k][j];
                }
            }
        }
        
        // 用vandermonde矩阵和基线趋势值，计算等式右边的数组
        double[] yMatrix = new double[polyFactorsNum];
        
        // The right-hand side Vᵀy pairs each power column with the baseline values.
        for (int i = 0; i < polyFactorsNum; i++)
        {
            yMatrix[i] = 0.0;
            for (int j = 0; j < dataLength; j++)
            {
                yMatrix[i] += vandermondeMatrix[j][i] * baseLineY[j];
            }
        }
        
        // 用LU分解求解正规方程
        RealMatrix zdMatrix2 = MatrixUtils.createRealMatrix(zdMatrix);
        RealVector yVector = MatrixUtils.createRealVector(yMatrix);
        // LU solves (VᵀV)c = Vᵀy for the least-squares coefficients. Commons Math throws
        // SingularMatrixException when the matrix is singular, for instance when fewer distinct
        // points than coefficients remain.
        RealVector outVector = new LUDecomposition(zdMatrix2).getSolver().solve(yVector);
        double[] outDoubleArray = outVector.toArray();
        float[] outFloatArray = new float[outDoubleArray.length];
        for (int i = 0; i < outDoubleArray.length; i++)
        {
            outFloatArray[i] = (float)outDoubleArray[i];
        }
        
        return outFloatArray;
    }
    
    /**
     * 峰识别函数
     * 
     * @param spectrumData 输入谱数据
     * @param noiseFactor 信号判定阈值系数
     * @param cwtFactor cwt处理尺度比例系数
     * @return 峰区域首尾下标
     */
    private static int[] getPeaks(float[] spectrumData, int noiseFactor, float cwtFactor)
    {
        // CWT预处理
        float[] resultCWT = HarrProcess.preProcessByCWT(spectrumData, cwtFactor);
        
        // 信号阈值计算
        float noiseLevel = NoiseLevel.byStdDeviation(resultCWT, 16);
        
        // 峰区域识别
        int iWinWidthCwt = (int)(cwtFactor * resultCWT.length);
        // The search window is cwtFactor times the transformed length, truncated, with a floor of
        // 20 points. With 0.001, 8192 points give 8 and are raised to 20, while 32768 points give
        // 32.
        if (iWinWidthCwt < 20)
        {
            iWinWidthCwt = 20;
        }
        
        // Callers read the result as consecutive start/end index pairs.
        int[] allPeaks = PeakPicking.searchPeakArea(resultCWT, iWinWidthCwt, noiseFactor, noiseLevel);
        
        return allPeaks;
    }
    
    /**
     * 基线的横坐标, 从1到有效点数, 再标准化
     * 
     * @param dataNum 横坐标点数
     * @return 横坐标序列值
     */
    public static float[] calBaseLineX(int dataNum)
    {
        float[] baseLineX = new float[dataNum];
        for (int index = 0; index < dataNum; ++index)
        {
            baseLineX[index] = index + 1;
        }
        
        // 横坐标标准化
        float mean = AlgorithmUtils.average(baseLineX);
        float std = AlgorithmUtils.calculateSTD(baseLineX);
        for (int i = 0; i < dataNum; i++)
        {
            // The positions 1 to n are shifted by their mean and divided by their standard
            // deviation, so the sequence is centred on 0 and symmetric about it.
            baseLineX[i] = (baseLineX[i] - mean) / std;
        }
        
        return baseLineX;
    }
    
    /**
     * 用线性插值的方法，填充峰区域，得到无峰的谱图
     * 
     * @param baseLineY 基线数据
     * @param allPeaks 峰区域首尾下标
     */
    private static void linearInterp(float[] baseLineY, int[] allPeaks)
    {
        int dataLength = baseLineY.length;
        
        for (int i = 0; i < allPeaks.length / 2; ++i)
        {
            int iPeakStartIndex = allPeaks[i * 2];
            int iPeakEndIndex = allPeaks[i * 2 + 1];
            // Each range is widened by one point on either side unless it sits at an array edge,
            // so the anchors are the neighbours just outside it. A peak at 10..14 is bridged from
            // point 9 to point 15 with step (y15 − y9)/6, replacing points 10 through 14.
            iPeakStartIndex = (iPeakStartIndex == 0) ? 0 : (iPeakStartIndex - 1);
            iPeakEndIndex = (iPeakEndIndex == (dataLength - 1)) ? (dataLength - 1) : (iPeakEndIndex + 1);
            // A span with no interior point is left as it is. For example, a one-point peak at
            // index 0 has anchors 0 and 1 and is skipped.
            if (iPeakEndIndex - iPeakStartIndex <= 1)
            {
                continue;
            }
            
            float v0 = baseLineY[iPeakStartIndex];
            float v1 = baseLineY[iPeakEndIndex];
            float dStep = (v1 - v0) / (iPeakEndIndex - iPeakStartIndex);
            
            // Ranges are bridged in list order, so a later range may anchor on values that an
            // earlier range already rewrote.
            for (int j = iPeakStartIndex + 1; j < iPeakEndIndex; ++j)
            {
                baseLineY[j] = v0 + (j - iPeakStartIndex) * dStep;
            }
        }
    }
    
    /**
     * 用拟合的到的基线，修改峰区域的数据
     * 
     * @param baseLineY 目前基线
     * @param weight 权重，0代表峰区域
     * @param baseLineY_fit 多项式基线
     */
    private static void fillPeak(float[] baseLineY, int[] weight, float[] baseLineY_fit)
    {
        int pointNum = baseLineY.length;
        for (int index = 0; index < pointNum; ++index)
        {
            // Only zero-weight points change; every other point keeps its measured value.
            if (weight[index] == 0)
            {
                baseLineY[index] = baseLineY_fit[index];
            }
        }
    }
}
