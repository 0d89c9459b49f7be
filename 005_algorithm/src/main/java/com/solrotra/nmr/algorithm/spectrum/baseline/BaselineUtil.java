/*
 * Helpers for 1D baseline work: the mean level of the quietest stretch, a wavelet window factor
 * derived from the widest strong peak, and peak regions as flattened [start, end] index pairs.
 * getPeaks picks narrow peaks on the wavelet-processed trace and merges those closer than 120
 * points. It bridges them with straight lines to get a provisional baseline, then picks broad
 * peaks on that baseline. It returns the broad regions followed by the narrow ones. The merge
 * helpers rewrite their list in place and expect pairs in ascending order.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.spectrum.HalfWidth;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;
import java.util.List;

public class BaselineUtil
{
    
    /**
     * 计算噪音水平
     * 
     * @param data 一维谱数据
     * @param noisefactor 噪音因子
     * @return 噪音水平
     */
    public static float getNoiseLevel(float[] data, int noisefactor)
    {
        float cwtFactor = getCwtFactor(data, noisefactor);
        float[] processed = HarrProcess.preProcessByRealCWT(data, cwtFactor);
        
        // The quietest stretch is chosen on the wavelet output, but the average is taken over the
        // raw data. The result is therefore the mean signal level there, not its spread.
        int[] noiseRange = getNoiseRange(processed, 32);
        float count = 0;
        for (int i = noiseRange[0]; i < noiseRange[1]; i++)
        {
            count += data[i];
        }
        return count / (noiseRange[1] - noiseRange[0]);
    }
    
    /**
     * 获取噪音范围
     * 
     * @param data 一维谱数据
     * @param segment 分段数量
     * @return 噪音范围：[start,end)
     */
    private static int[] getNoiseRange(float[] data, int segment)
    {
        // Segments hold length/32 points and any remainder is ignored: 4100 points give 128-point
        // segments, and the last 4 points are never examined. The earliest segment with the
        // smallest max−min wins. With fewer than 32 points every segment is empty and the range
        // stays [0,0].
        int oneSegCount = data.length / segment;
        float dMin = Float.MAX_VALUE;
        int[] range = new int[2];
        for (int i = 0; i < segment; i++)
        {
            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            for (int j = i * oneSegCount; j < (i + 1) * oneSegCount; j++)
            {
                if (data[j] < min)
                {
                    min = data[j];
                }
                if (data[j] > max)
                {
                    max = data[j];
                }
            }
            float diff = max - min;
            if (diff < dMin)
            {
                dMin = diff;
                range[0] = i * oneSegCount;
                range[1] = (i + 1) * oneSegCount;
            }
        }
        return range;
    }
    
    /**
     * 自动峰选取算法
     * 
     * @param data_real 一维谱数据
     * @param noiseFactor 噪音因子
     * @return 候选峰
     */
    public static int[] getPeaks(float[] data_real, int noiseFactor)
    {
        // Works on a copy, so data_real is not modified; the window factor comes from
        // getCwtFactor.
        int iPointNum = data_real.length;
        float[] tempData = new float[iPointNum];
        for (int i = 0; i < iPointNum; i++)
        {
            tempData[i] = data_real[i];
        }
        
        // 算法需要一个噪音相关参数:hCwtScale
        float cwtFactor = getCwtFactor(tempData, noiseFactor);
        
        return getPeaks(tempData, noiseFactor, cwtFactor);
        
    }
    
    /**
     * 自动峰选取算法
     * 
     * @param data_real 一维谱数据
     * @param noiseFactor 噪音因子
     * @param cwtFactor 小波窗口系数
     * @return 候选峰
     */
    public static int[] getPeaks(float[] data_real, int noiseFactor, float cwtFactor)
    {
        
        int iPointNum = data_real.length;
        float[] tempData = new float[iPointNum];
        float[] baseLine = new float[iPointNum];
        for (int i = 0; i < iPointNum; i++)
        {
            tempData[i] = data_real[i];
            baseLine[i] = data_real[i];
        }
        // 第二步 峰值初步获取
        // 1. 选取狭窄峰，并合并
        int[] peaks = getNarrowPeaks(tempData, noiseFactor, cwtFactor);
        ArrayList<Integer> peaksList = AlgorithmUtils.intArrayToList(peaks);
        // Merging mutates peaksList, which is then passed to broadPeakPick and appended to the
        // result.
        MergeSmallBaseLines(peaksList);
        int[] peaksAfterMerge = AlgorithmUtils.listToIntArray(peaksList);
        // 2. 狭窄峰去除，获得基线
        baseLine = linearInterpolation(peaksAfterMerge, tempData, baseLine);
        // 3. 选取宽峰，并合并
        int[] broadPeaks = PeakPicking.broadPeakPick(baseLine, peaksList, 3);
        // Broad regions come first and narrow ones follow. The combined list is neither re-sorted
        // nor re-merged.
        ArrayList<Integer> allPeaksList = new ArrayList<Integer>();
        ArrayList<Integer> broadPeaksList = new ArrayList<Integer>();
        if (broadPeaks.length != 0)
        {
            broadPeaksList = AlgorithmUtils.intArrayToList(broadPeaks);
            MergeSmallBaseLines(broadPeaksList);
            allPeaksList.addAll(broadPeaksList);
            allPeaksList.addAll(peaksList);
        }
        else
        {
            allPeaksList.addAll(peaksList);
        }
        return AlgorithmUtils.listToIntArray(allPeaksList);
    }
    
    /**
     * 获取狭窄峰的位置
     * 
     * @param data 一维谱数据
     * @param noiseFactor 噪音因子
     * @param dCwtScale 小波窗口系数
     * @return 狭窄峰
     */
    public static int[] getNarrowPeaks(float[] data, int noiseFactor, float dCwtScale)
    {
        float[] processed = HarrProcess.preProcessByRealCWT(data, dCwtScale);
        float noiseLevel = NoiseLevel.byMaxMinDifferent(processed, 32);
        int winWidth = (int)(dCwtScale * processed.length);
        int[] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);
        
        return peaks;
    }
    
    /**
     * 去掉重叠的或者相邻的小基线
     * 
     * @param peaks 基线数据
     */
    public static void MergeSmallBaseLines(List<Integer> peaks)
    {
        MergeSmallBaseLines2(peaks);
    }
    
    /**
     * 去掉重叠的或者相邻的小基线 
     * 
     * @param peaks 基线数据
     */
    private static void MergeSmallBaseLines2(List<Integer> peaks)
    {
        if (peaks == null || peaks.size() == 0)
        {
            return;
        }
        int peakNum = peaks.size() / 2;
        
        boolean bExistSmallBaseLines = false;
        // One merge per call. When the gap from a region's end to the next region's start is under
        // 120 points (an overlap gives a negative gap), both values are removed, joining the two.
        // Example: [10,50,100,200] becomes [10,200]. The call then recurses, one level per merge,
        // until no gap is under 120.
        for (int i = 0; i < peakNum - 1; i++)
        {
            int currEnd = peaks.get(i * 2 + 1);
            int nextBegin = peaks.get(i * 2 + 2);
            if (nextBegin - currEnd < 120)
            {
                peaks.remove(i * 2 + 1);
                peaks.remove(i * 2 + 1);
                bExistSmallBaseLines = true;
                break;
            }
        }
        if (bExistSmallBaseLines)
        {
            MergeSmallBaseLines2(peaks);
        }
    }
    
    /**
     * 去掉重叠的或者相邻的宽基线间隔
     * 
     * @param peaks 基线数据
     */
    static void MergeBroadBaseLines(List<Integer> peaks)
    {
        if (peaks == null || peaks.size() == 0)
        {
            return;
        }
        int peakNum = peaks.size() / 2;
        
        boolean bExistSmallBaseLines = false;
        // Same scheme as MergeSmallBaseLines2 but with a 500-point gap, logging each joined gap.
        for (int i = 0; i < peakNum - 1; i++)
        {
            int currEnd = peaks.get(i * 2 + 1);
            int nextBegin = peaks.get(i * 2 + 2);
            if (nextBegin - currEnd < 500)
            {
                NmrAlgorithmLog.getLogger4j().info("merge range: [" + peaks.get(i * 2 + 1) + " , " + peaks.get(i * 2 + 2) + " ]");
                peaks.remove(i * 2 + 1);
                peaks.remove(i * 2 + 1);
                bExistSmallBaseLines = true;
                break;
            }
            
        }
        if (bExistSmallBaseLines)
        {
            MergeBroadBaseLines(peaks);
        }
    }
    
    public static float getCwtFactor(float[] data, int iNoiseFacForcwt)
    {
        return getCwtFactor2(data, iNoiseFacForcwt);
    }
    
    private static float getCwtFactor2(float[] data, int iNoiseFacForcwt)
    {
        float noiseLevel = NoiseLevel.byMaxMinDifferent(data, 32);
        final float activeThreashold = 0.0f;
        ArrayList<Integer> peaks = PeakPicking.getPeaks(data, iNoiseFacForcwt * noiseLevel, activeThreashold);
        int iMaxHalfWidth = HalfWidth.getMax(data, peaks);
        
        // Factor is 1.5 times the widest half width, among peaks above iNoiseFacForcwt times the
        // noise level, divided by the trace length and floored at 0.0006. Half width 8 on 16384
        // points gives 12/16384 ≈ 0.00073; half width 2 gives 0.00018, which is raised to 0.0006.
        float cwtFactor = (float)(1.5 * iMaxHalfWidth / data.length);
        
        return (float)(cwtFactor >= 0.0006 ? cwtFactor : 0.0006);
    }
    
    private static float getDefaultNoiseFactor()
    {
        return 4.0f;
    }
    
    /**
     * 由峰区拟合基线
     * 
     * @param peaks 峰区数据
     * @param data 一维谱数据
     * @param baseLine 基线数据
     */
    public static float[] linearInterpolation(int[] peaks, float[] data, float[] baseLine)
    {
        return linearInterpolation2(peaks, data, baseLine);
    }
    
    /**
     * 由峰区拟合基线
     * 
     * @param peaks 峰区数据
     * @param data 一维谱数据
     * @param baseLine 基线数据
     */
    private static float[] linearInterpolation2(int[] peaks, float[] data, float[] baseLine)
    {
        int startOfPeak = 0;
        int endOfPeak = 0;
        float k = 0.0f;
        // Each region is bridged between the points just outside it, data[start−1] and
        // data[end+1], so start must be at least 1 and end at most length−2. Example: data[9]=1
        // and data[21]=13 with region [10,20] give k=12/12=1, and baseLine[10..20] runs from 2 to
        // 12. baseLine is written in place and returned.
        for (int i = 0; i < peaks.length / 2; i++)
        {
            startOfPeak = peaks[2 * i];
            endOfPeak = peaks[2 * i + 1];
            k = (data[endOfPeak + 1] - data[startOfPeak - 1]) / (endOfPeak - startOfPeak + 2);
            // A zero slope fills the region flat with the end value.
            if (k == 0.0f)
                for (int j = startOfPeak; j <= endOfPeak; j++)
                    baseLine[j] = data[endOfPeak + 1];
            else
                for (int j = startOfPeak; j <= endOfPeak; j++)
                    baseLine[j] = data[startOfPeak - 1] + k * (j - startOfPeak + 1);
            
        }
        return baseLine;
    }
    
}
