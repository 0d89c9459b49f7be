/*
 * Fits a polynomial baseline of order 0 to 9 to one channel of an interleaved spectrum by direct
 * minimization instead of normal equations. calPolyFactor extracts the channel and zeroes the
 * weight of every peak range found by a single CWT-based detector. It then hands x, y and the
 * weights to a simplex search over the coefficients, run for up to five rounds with growing step
 * sizes until the best objective moves by less than 10. calBaseLineX and calPolyLine share the
 * standardized abscissa and the ascending-power coefficient order of the least-squares variant.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.simplex.AbstractSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.MinBL;
import com.solrotra.nmr.algorithm.simplex.NelderMeadSimplexForPhase;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * <br>
 * <b>功能：</b>多项式基线，单纯形最优化方法，拟合基线<br>
 * <b>用法：</b><br>
 */
public class PolyBaseLineCorrectBySimplex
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
        int iNoiseFactor = 6;
        float dCwtScale = 0.001F;
        int iPointNum = spectrumData.length / 2;
        float[] baseLineY = new float[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            // As in the least-squares variant, a zeroOrImag of 2 or 3 picks the even or odd
            // positions of an even-length array.
            baseLineY[index] = spectrumData[2 * index + zeroOrImag - 2];
        }
        
        // 峰识别（非基线区域，启发式识别）
        int[] allPeaks = getPeaks(spectrumData, iNoiseFactor, dCwtScale);
        
        // 权重重新赋值
        int[] weight = new int[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            weight[index] = 1;
        }
        
        // Inclusive start/end pairs zero the weight. The weights go to the objective rather than
        // being used to rewrite the data.
        for (int i = 0; i < allPeaks.length / 2; ++i)
        {
            int iPeakStartIndex = allPeaks[i * 2];
            int iPeakEndIndex = allPeaks[i * 2 + 1];
            for (int k = iPeakStartIndex; k <= iPeakEndIndex; ++k)
            {
                weight[k] = 0;
            }
        }
        
        // 全局求解最优基线
        float[] polyFactors = polyFit(baseLineX, baseLineY, weight, iPolyOrder);
        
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
        // Coefficient j scales x to the power j, and the float accumulation narrows each double
        // term.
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
                polyLine[i] += polyFactors[j] * Math.pow(baseLineX[i], j);
            }
        }
        
        return polyLine;
    }
    
    private static float[] polyFit(float[] baseLineX, float[] baseLineY, int[] weight, int iPolyOrder)
    {
        // 数据长度必须大于0
        if (baseLineX.length == 0 || baseLineX.length != baseLineY.length)
        {
            throw new IllegalArgumentException("Input data is illegal!");
        }
        
        // 开始计时
        long currTime = System.currentTimeMillis();
        
        // 多项式阶次（order）=N，求N+1个多项式系数
        int polyFactorsNum = iPolyOrder + 1;
        
        // 设置每个系数的初始搜索步长
        double[] initSearchStep = new double[polyFactorsNum];
        for (int index = 0; index < polyFactorsNum; ++index)
        {
            // Every coefficient starts with a step of 200, which each later round doubles.
            initSearchStep[index] = 200.0;
        }
        
        // 目标函数
        double[] searchStep = new double[polyFactorsNum];
        // The objective is built once from x, y and the weights, and every round reuses it.
        MinBL calc = new MinBL(baseLineX, baseLineY, weight);
        
        // Convergence between iterations has a relative threshold of −1, which no change in a
        // nonzero objective can meet. That leaves an absolute change of 0.1 in the objective value
        // as the working criterion.
        SimplexOptimizer opt = new SimplexOptimizer(-1, 0.1);
        
        // 初始误差
        double tempError = Double.MAX_VALUE;
        
        // 多项式系数求解值，最优值
        double[] polyFactorsValue = new double[polyFactorsNum];
        double[] initPolyFactorsValue = polyFactorsValue;
        
        // 初始搜索步长的尺度(倍率)
        int searchScaleNum = 5;
        
        // 循环搜索步长
        for (int i = 0; i < searchScaleNum; ++i)
        {
            
            long time1 = System.currentTimeMillis();
            
            // 修改搜索步长
            for (int j = 0; j < initSearchStep.length; ++j)
            {
                // The step grows as 200 times 2 to the power i: 200, 400, 800, 1600 and 3200
                // across the five rounds.
                double changevalue = initSearchStep[j] * Math.pow(2, i);
                searchStep[j] = changevalue;
            }
            
            AbstractSimplexForPhase mySimplex =
                new NelderMeadSimplexForPhase(searchStep, 1.0, 1.0, 0.5, 0.5);
            
            PointValuePair pvp = null;
            
            try
            {
                // Each round starts from the best coefficients found so far, which are all zeros
                // at first, and is capped at 2000 evaluations.
                pvp =
                    opt.optimize(new MaxEval(2000), new ObjectiveFunction(calc), GoalType.MINIMIZE,
                        new InitialGuess(polyFactorsValue), mySimplex);
            }
            catch (Exception e)
            {
                // A failed round, such as one that exceeds the evaluation cap, is logged and
                // skipped without touching the best result.
                System.out.println("iterator " + i + " failed !");
                System.out.println("********");
                continue;
            }
            
            System.out.println("error: " + pvp.getValue());
            
            // 计算误差，判断收敛
            if (i == 0)
            {
                // The first round's result is accepted whatever its value.
                tempError = pvp.getValue();
                polyFactorsValue = pvp.getFirst();
            }
            else
            {
                double lastError = tempError;
                // Later rounds replace the best result only when their value is strictly lower.
                if (pvp.getValue() < tempError)
                {
                    tempError = pvp.getValue();
                    polyFactorsValue = pvp.getFirst();
                }
                
                // The loop stops once the best error moved by less than 10 this round, including
                // when nothing improved. Errors of 500 then 495 stop with 495, and 500 then 520
                // stop with 500. If round 0 failed, the gap from Double.MAX_VALUE keeps the loop
                // going.
                if (Math.abs(lastError - tempError) < 10.0f)
                {
                    // 调试时使用开始
                    System.out.println("step: " + searchStep[0]);
                    long time2 = System.currentTimeMillis() - time1;
                    System.out.println("iterator " + i + " cost time: " + time2);
                    System.out.println("********");
                    break;
                }
            }
            
            // 调试时使用开始
            System.out.println("step: " + searchStep[0]);
            long time2 = System.currentTimeMillis() - time1;
            System.out.println("iterator " + i + " cost time: " + time2);
            System.out.println("********");
            // 调试时使用结束
        }
        
        // 将double结果转为float，返回多项式系数
        float[] outValue = new float[polyFactorsValue.length];
        // If every round failed, the all-zero starting guess is what gets returned.
        for (int m = 0; m < polyFactorsValue.length; ++m)
        {
            outValue[m] = (float)polyFactorsValue[m];
        }
        
        // 结束计时
        long costTime = System.currentTimeMillis() - currTime;
        System.out.println("All cost tiem: " + costTime);
        
        return outValue;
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
        // The window is the truncated product of cwtFactor and length, never below 20 points.
        if (iWinWidthCwt < 20)
        {
            iWinWidthCwt = 20;
        }
        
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
            // Subtracting the mean and dividing by the standard deviation centres the positions 1
            // to n on 0, symmetrically.
            baseLineX[i] = (baseLineX[i] - mean) / std;
        }
        
        return baseLineX;
    }
    
    /**
     * 打印搜索所得到多项式系数
     * 
     * @param values 多项式系数
     */
    private static void printArrayValue(double[] values)
    {
        // Writes a header line, then one coefficient per line, to standard output.
        System.out.println("factors value: ");
        for (double value : values)
        {
            System.out.println(value);
        }
    }
}
