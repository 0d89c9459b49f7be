/*
 * Lets a user refine a smoothed baseline over a chosen index window of a data array.
 * setInitialData must come first: it copies the window into initData and records the full length.
 * updataWeightAndBaseLine then derives 0/1 weights from automatic peak detection, fits a baseline
 * through the weight-1 points and passes the peak ranges to removeOppositePeaks. addPeaks and
 * addBaseLineArea afterwards edit those same weights using full-array indices and refit without
 * detecting again. getBaseLine and getWeight map the window back onto the full length.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.ISemiAutoBaselineCorrect;

import java.util.ArrayList;

/**
 * <br>
 * <b>功能：</b>半自动基线拟合<br>
 * <b>用法：</b><br>
 */
public class SemiAutoBaselineCorrect implements ISemiAutoBaselineCorrect
{
    /**
     * 降噪尺度因子
     */
    private int noiseFactor = 4;
    
    /**
     * wavelet误差变换尺度因子
     */
    private float cwtFactor = 0.0F;
    
    /**
     * 模型因子
     */
    private int modelFactor = 1600;
    
    /**
     * 实际输入数据(拐点内)
     */
    private float[] initData;
    
    /**
     * 基线
     */
    private float[] baseLine;
    
    /**
     * 权重， weight[i] = 0代表峰区域
     */
    private int[] weight;
    
    /**
     * 输入的谱图是否均是正峰或者负峰
     */
    private boolean isAllPositive = false;
    
    /**
     * 拐点区域的首下标
     */
    private int startX = 0;
    
    /**
     * 拐点区域的尾下标
     */
    private int endX = 0;
    
    /**
     * Length of the full array given to setInitialData; getBaseLine and getWeight pad the window
     * out to this length.
     */
    private int allPointNum = 0;
    
    /**
     * 设置初始数据和拐点区域，startX <= endX
     * @param data 原始数据
     * @param isAllPositive 是否均是正峰或者负峰
     * @param startX  拐点区域开始下标
     * @param endX 拐点区域结束下标
     */
    public void setInitialData(float[] data, boolean isAllPositive, int startX, int endX)
    {
        // Indices must satisfy 0 ≤ startX ≤ endX < data.length. For example, startX 100 and endX
        // 199 copy 100 values, and an endX below startX fails with a negative array size. An
        // earlier weight or baseline is kept, so updataWeightAndBaseLine should follow before any
        // edits.
        this.startX = startX;
        this.endX = endX;
        this.allPointNum = data.length;
        
        // 只取拐点区域的数据，拐点外的数据不操作
        int validPointNum = endX - startX + 1; 
        initData = new float[validPointNum];
        
        for (int i = startX; i <= endX; ++i)
        {
            initData[(i - startX)] = data[i];
        }
        
        this.isAllPositive = isAllPositive;
    }
    
    /**
     * 重置噪声尺度因子
     */
    public void resetNoiseFactor()
    {
        // 4 matches the field's initial value.
        noiseFactor = 4;
    }
    
    /**
     * 自动估算cwt处理尺度比例系数
     */
    public void autoCalCwtFactor()
    {
        //initData的长度已经是拐点区域的数据长度
        int iPointNum = initData.length;
        float[] tempData = new float[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            // BaselineUtil receives a copy, so nothing it writes reaches initData. The estimate
            // uses the current noiseFactor, so setNoiseFactor belongs before this call.
            tempData[index] = initData[index];
        }
        
        cwtFactor = BaselineUtil.getCwtFactor(tempData, noiseFactor);
    }
    
    /**
     * 设定噪声因子
     * 
     * @param noiseFactor 噪声因子
     */
    public void setNoiseFactor(int noiseFactor)
    {
        this.noiseFactor = noiseFactor;
    }
    
    /**
     * 设定cwt处理尺度比例系数
     * 
     * @param cwtFactor cwt处理尺度比例系数
     */
    public void setCwtFactor(float cwtFactor)
    {
        this.cwtFactor = cwtFactor;
    }
    
    /**
     * 根据峰识别结果计算权重
     * 
     * @return 权重
     */
    private int[] calWeight()
    {
        // 权重重新赋值
        // initData的长度已经是拐点区域的数据长度
        int iPointNum = initData.length;
        // The weight array is rebuilt from scratch, so any earlier user edits are lost.
        this.weight = new int[iPointNum];
        
        // 峰识别，并且根据识别结果赋值权重
        float[] tempData = new float[iPointNum];
        float[] tempBaseLine = new float[iPointNum];
        for (int index = 0; index < iPointNum; ++index)
        {
            this.weight[index] = 1;
            tempData[index] = this.initData[index];
            tempBaseLine[index] = this.initData[index];
        }
        
        // Peak pairs are inclusive and relative to the window, because only initData is searched.
        int[] allPeaks = BaselineUtil.getPeaks(tempData, noiseFactor, cwtFactor);
        
        for (int i = 0; i < allPeaks.length / 2; i++)
        {
            int iPeakStartIndex = allPeaks[i * 2];
            int iPeakEndIndex = allPeaks[i * 2 + 1];
            for (int k = iPeakStartIndex; k <= iPeakEndIndex; k++)
            {
                this.weight[k] = 0;
            }
        }
        
        return this.weight;
    }
    
    /**
     * Full refresh: detects peaks again and then fits. It must run after setInitialData and before
     * addPeaks or addBaseLineArea, which write into weight.
     */
    public void updataWeightAndBaseLine()
    {
        // 权重重新赋值
        weight = calWeight();
        
        // 拟合基线
        baseLine = TriDagSmooth.getBaseLine(initData, weight, modelFactor);
        
        // 移除好像未识别反峰
        AutoBaseLineCorrByFilter.removeOppositePeaks(
            this.initData,
            this.getPeaks(weight),
            baseLine,
            isAllPositive);
    }
    
    /**
     * Refits with the current weights only, so manual marks survive. modelFactor, 1600, is the
     * coefficient TriDagSmooth weighs against closeness to the data, and the peak list handed on
     * is rebuilt from the weights.
     */
    private void updateBaseLine()
    {
        // 拟合基线
        baseLine = TriDagSmooth.getBaseLine(initData, weight, modelFactor);
        
        // 移除好像未识别反峰
        AutoBaseLineCorrByFilter.removeOppositePeaks(
            this.initData,
            this.getPeaks(weight),
            baseLine,
            isAllPositive);
    }
    
    /**
     * 用户编辑，增加峰区域
     * @param peaks 峰区域首尾下标
     */
    public void addPeaks(int[] peaks)
    {
        for (int i = 0; i < peaks.length / 2; i++)
        {
            int iPeakStartIndex = peaks[i * 2];
            int iPeakEndIndex = peaks[i * 2 + 1];
            for (int k = iPeakStartIndex; k <= iPeakEndIndex; k++)
            {
                // Ranges use full-array indices. Parts outside the window are skipped and the rest
                // are shifted by startX, so with window 100..199 the pair {90, 110} zeroes window
                // points 0 to 10.
                if (k < startX || k > endX)
                {
                    continue;
                }
                
                weight[k - startX] = 0;
            }
        }
        
        // 重新拟合
        updateBaseLine();
    }
    
    /**
     * 增加基线区域
     * @param baseLine 基线区域首尾下标
     */
    public void addBaseLineArea(int[] baseLine)
    {
        for (int i = 0; i < baseLine.length / 2; i++)
        {
            int iPeakStartIndex = baseLine[i * 2];
            int iPeakEndIndex = baseLine[i * 2 + 1];
            for (int k = iPeakStartIndex; k <= iPeakEndIndex; k++)
            {
                if (k < startX || k > endX)
                {
                    continue;
                }
                
                // Same clipping and shift as addPeaks, but weight 1 is restored so that those
                // points pull the baseline toward the data.
                weight[k - startX] = 1;
            }
        }
        
        // 重新拟合
        updateBaseLine();
    }
    
    /**
     * 返回处理后的基线（拐点区域+非拐点区域）
     * 
     * @return 基线
     */
    public float[] getBaseLine()
    {
        float[] outBl = baseLine;
        // A null baseline is returned as null. When the window covers the whole array, the
        // internal array itself is returned, so the caller's changes reach this object. Outside
        // the window the baseline is 0.
        if (baseLine != null && baseLine.length != allPointNum)
        {
            outBl = new float[allPointNum];
            
            for (int i = 0; i < allPointNum; ++i)
            {
                // 拐点区域
                if (i >= startX && i <= endX)
                {
                    outBl[i] = baseLine[i - startX];
                }
                else
                {
                    // 非拐点区域
                    outBl[i] = 0;
                }
            }
        }
        
        return outBl;
    }
    
    /**
     * 权重返回（拐点区域+非拐点区域，非拐点区域为1）
     * @return 权重
     */
    public int[] getWeight()
    {
        int[] outWeight = weight;
        // weight must already be computed, since its length is read directly. Outside the window
        // the weight is 1, and a full-length window again returns the internal array.
        if (weight.length != allPointNum)
        {
            outWeight = new int[allPointNum];
            
            for (int i = 0; i < allPointNum; ++i)
            {
                // 拐点区域
                if (i >= startX && i <= endX)
                {
                    outWeight[i] = weight[i - startX];
                }
                else
                {
                    // 非拐点区域
                    outWeight[i] = 1;
                }
            }
        }
        
        return outWeight;
    }
    
    /**
     * 返回噪声因子
     * 
     * @return 噪声因子
     */
    public int getNoiseFactor()
    {
        return this.noiseFactor;
    }
    
    /**
     * 返回cwt处理尺度比例系数
     * 
     * @return cwt处理尺度比例系数
     */
    public float getCwtFactor()
    {
        return this.cwtFactor;
    }
    
    /**
     * 根据权重查找峰区域
     * 
     * @param weight 权重
     * @return 峰区域开始与结束下标
     */
    private int[] getPeaks(int[] weight)
    {
        // Each run of zero weights yields its first index and the index of the first weight-1
        // point after it. For example, weights 1,0,0,1,1,0,1 give [1, 3, 5, 6], where each end is
        // one past its run.
        int pointNum = weight.length;
        boolean beginPeak = false; //初始时假定不是峰区域
        ArrayList<Integer> peakIndexs = new ArrayList<Integer>();
        
        for (int i = 0; i < pointNum; i++)
        {
            // 峰标识开始
            if ((!beginPeak) && weight[i] == 0)
            {
                peakIndexs.add(i);
                beginPeak = true;
            }
            else if (beginPeak && weight[i] == 1)
            {
                // 峰标识结束
                peakIndexs.add(i);
                beginPeak = false;
            }
        }
        
        // 输出峰点数据
        return AlgorithmUtils.listToIntArray(peakIndexs);
    }
}
