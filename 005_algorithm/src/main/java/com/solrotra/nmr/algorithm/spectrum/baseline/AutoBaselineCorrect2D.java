/*
 * Removes a baseline from a 2D spectrum in place. Positive values are summed onto each axis, and
 * candidate peak bands are picked from each projection after wavelet preprocessing. Every row is
 * then corrected against the column bands, and each column inside a column band is corrected
 * against the row bands. The 1D correction finds true peak spans inside the candidate bands with a
 * sliding max−min window over the absolute wavelet output, splitting over-long spans. It bridges
 * each span with a straight line, smooths that curve with weights marking the spans, and subtracts
 * it. A separate entry point hands the whole job to an ARPLS routine and copies its output back.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor2D.BaseLineCor2D;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维基线矫正算法
 */
public class AutoBaselineCorrect2D
{
    /**
     * Returns null in every case, and the corrected spectrum is the caller's own spec array,
     * overwritten by baseline2D2.
     */
    public static float[][] baseline2D(float[][] spec, int noiseFactor, float cwtfactor_row, float cwtfactor_col)
    {
        return baseline2D2(spec, noiseFactor, cwtfactor_row, cwtfactor_col);
    }
    
    /**
     * 二维谱基线矫正，直接修改传入的谱数据
     */
    private static float[][] baseline2D2(float[][] spec, int noiseFactor, float cwtfactor_row, float cwtfactor_col)
    {
        NmrAlgorithmLog.getLogger4j().info("BCRI AutoBaselineCorrect2D begin.");
        if (spec == null)
        {
            NmrAlgorithmLog.getLogger4j().error("The spec data is null.");
            return null;
        }
        
        //自动峰选取，获取候选峰竖轴和横轴区域
        int[][] rows_cols = getPeak2DRegion(spec, noiseFactor, cwtfactor_row, cwtfactor_col);
        // Both arrays hold flattened inclusive [start, end] index pairs, and either may be empty
        // when its projection never rises above the noise threshold.
        int[] rows = rows_cols[0];
        int[] cols = rows_cols[1];
        
        int rownum = spec.length;
        // Every row is corrected even with no column bands: with empty candidates no span is
        // found, all weights stay 1 and the whole row is smoothed and subtracted. A row runs along
        // the column axis, so it uses the column window factor and the column bands.
        for (int i = 0; i < rownum; i++)
        {
            float[] rowData = spec[i];
            corrBaselineFor1D(rowData, noiseFactor, cwtfactor_col, cols, i);
        }
        if (cols.length > 0)
        {//存在候选峰才能进入一维谱算法区域
            for (int i = 0; i < cols.length; i += 2)
            {
                // Only columns inside a band get this second pass. Since the spectrum is stored by
                // rows, each column is copied out, corrected as a 1D trace against the row bands
                // and written back.
                for (int m = cols[i]; m <= cols[i + 1]; m++)
                {
                    float[] colData = new float[spec.length];
                    for (int k = 0; k < spec.length; k++)
                    {
                        colData[k] = spec[k][m];
                    }
                    
                    corrBaselineFor1D(colData, noiseFactor, cwtfactor_row, rows, m);
                    for (int k = 0; k < colData.length; k++)
                    {
                        spec[k][m] = colData[k];
                    }
                }
            }
        }
        
        NmrAlgorithmLog.getLogger4j().info("BCRI AutoBaselineCorrect2D end.");
        return null;
    }
    
    /**
     * 一维校正算法，可用于校正二维谱的竖轴和横轴
     */
    private static float[] corrBaselineFor1D(float[] processedData, int noiseFactor, float cwtfactor, int[] candidatePeaks, int index)
    {
        // Result is flattened [start, end] pairs, and every pair produced by GetPeaksByCandidate
        // has end greater than start, so the slope below never divides by zero.
        int[] peaks = GetPeaksByCandidate(processedData, noiseFactor, cwtfactor, candidatePeaks, index);
        
        // 3. 一维谱基线矫正
        int PeakNum = peaks.length / 2;
        float[] BaseLine = new float[processedData.length];
        for (int i = 0; i < BaseLine.length; i++)
        {
            BaseLine[i] = processedData[i];
        }
        int[] weight = new int[BaseLine.length];
        for (int i = 0; i < weight.length; i++)
        {
            weight[i] = 1;
        }
        
        int iStartOfPeak;
        int iEndOfPeak;
        for (int i = 0; i < PeakNum; i++)
        {
            iStartOfPeak = peaks[2 * i];
            iEndOfPeak = peaks[2 * i + 1];
            // Each span is replaced by the straight line between its two end values and given
            // weight 0. Example: BaseLine[10]=2 and BaseLine[14]=6 give k=1, so BaseLine[12]=4.
            float k = (BaseLine[iEndOfPeak] - BaseLine[iStartOfPeak]) / (iEndOfPeak - iStartOfPeak);
            for (int j = iStartOfPeak; j <= iEndOfPeak; j++)
            {
                BaseLine[j] = BaseLine[iStartOfPeak] + (j - iStartOfPeak) * k;
                weight[j] = 0;
            }
        }
        
        for (int k = 1; k < BaseLine.length; k++)
        {
            if (!Float.isNaN(BaseLine[k]) && !Float.isInfinite(BaseLine[k]))
            {
                //什么也不做
            }
        }
        for (int k = 1; k < processedData.length; k++)
        {
            if (!Float.isNaN(processedData[k]) && !Float.isInfinite(processedData[k]))
            {
                //什么也不做
            }
        }
        // 用前一点替换NaN和无穷大的基线点
        for (int k = 1; k < BaseLine.length; k++)
        {
            // Index 0 is never replaced, so a leading NaN or infinity stays. Each later bad point
            // takes the already repaired value before it, so a run of bad points all copy the last
            // finite one.
            if (Float.isNaN(BaseLine[k]) || Float.isInfinite(BaseLine[k]))
            {
                BaseLine[k] = BaseLine[k - 1];
            }
        }
        
        //三对角线平滑
        float[] newBaseline = TriDagSmooth.getBaseLine(BaseLine, weight, 1600);
        
        //人为恢复峰位
        for (int m = 0; m < newBaseline.length; m++)
        {
            // Weight-0 points take back the straight-line bridge, so after subtraction a peak span
            // is measured from the chord between its ends rather than from the smoothed curve.
            if (weight[m] == 0)
            { //弱峰位
                newBaseline[m] = BaseLine[m];
            }
        }
        
        //数据减去基线
        for (int p = 0; p < processedData.length; p++)
        {
            // Subtracts in place and returns the same array; baseline2D2 relies on this for rows,
            // which it never copies.
            processedData[p] -= (newBaseline[p]);
        }
        return processedData;
    }
    
    /**
     * 在候选峰中获得峰的算法流程，为真正的峰
     * 
     * @param AverageData 一维谱数据
     * @param NoiseFactor 噪音因子
     * @param cwtfactor 小波窗口系数
     * @param candidatePeaks 候选峰
     * @param index 行或列的索引
     * @return 一维谱峰区域
     */
    private static int[] GetPeaksByCandidate(float[] AverageData, int NoiseFactor, float cwtfactor, int[] candidatePeaks, int index)
    {
        List<Integer> peaklist = new ArrayList<Integer>();
        // 1. 求导
        float[] DiffData = HarrProcess.preProcessByRealCWT(AverageData, cwtfactor);
        // Peaks are located on the magnitude of the wavelet output, so rising and falling slopes
        // count alike.
        for (int i = 0; i < DiffData.length; i++)
        {
            DiffData[i] = Math.abs(DiffData[i]);
        }
        
        float DiffDataSize = DiffData.length;
        // The threshold is NoiseFactor times the level NoiseLevel.byMaxMinDifferent derives from
        // these magnitudes with 32 segments.
        float noiselevel = NoiseLevel.byMaxMinDifferent(DiffData, 32);
        float Noise = NoiseFactor * noiselevel;
        float TempPeakSlope = 0; // 峰梯度
        int PeakNum = 1; // 峰数目
        // Half window scales with trace length: cwtfactor 0.001 on 4096 points gives
        // round(4.096)=4, so each window spans 9 points. Anything rounding below 1 becomes 1.
        int HalfWindow = Math.round(cwtfactor * DiffDataSize);
        
        if (HalfWindow < 1)
        {
            HalfWindow = 1; // 小波窗口为零则不要窗口
        }
        
        // 用于小波窗口求最大值，定义变量存储最大值与索引
        float TempWindowMax = 0;
        float TempMaxIndex = 0;
        // 提前桩入以解决小波窗口第一次扫描问题
        float[] maxInfo = max(DiffData, 0, 2 * HalfWindow);
        TempWindowMax = maxInfo[0];
        TempMaxIndex = maxInfo[1];
        
        // 用于小波窗口求最小值，定义变量存储最小值与索引
        float TempWindowMin = 0;
        float TempMinIndex = 0;
        // 提前桩入以解决小波窗口第一次扫描问题
        float[] minInfo = min(DiffData, 0, 2 * HalfWindow);
        TempWindowMin = minInfo[0];
        TempMinIndex = minInfo[1];
        
        // 依次对多个候选峰进行处理
        int startIndex;
        int endIndex;
        // Candidate regions are processed independently, and the window extremes are re-seeded by
        // a full scan on the first step of each.
        for (int m = 0; m < candidatePeaks.length; m = m + 2)
        {
            startIndex = candidatePeaks[m];
            endIndex = candidatePeaks[m + 1];
            
            // Clamps the region to start no lower than HalfWindow and end below length -
            // HalfWindow.
            if (startIndex <= HalfWindow)
            {
                startIndex = HalfWindow;
            }
            if (endIndex > DiffData.length - HalfWindow - 1)
            {
                endIndex = DiffData.length - HalfWindow - 1;
            }
            
            // PeakPickState 0 means outside a peak and 1 means inside. It resets for each region,
            // so a peak never spans two candidate regions. The clamped bounds keep every window
            // i−HalfWindow..i+HalfWindow inside DiffData, so the ranged max and min never return
            // null here.
            int PeakPickState = 0;
            int TempPeakStart = 0;
            TempPeakSlope = 0.0F;
            // 4.1 滑动窗口求取汇总峰系列
            for (int i = startIndex + 1; i <= endIndex; i++)
            {
                // 1 小波窗口求最大值
                if (i != startIndex + 1)
                {
                    // Sliding maximum: a new right-edge value at least as large takes over while
                    // the old maximum is still in the window. Once the old maximum's index falls
                    // off the left edge, the window is rescanned; otherwise the old maximum is
                    // kept.
                    if ((DiffData[i + HalfWindow] >= TempWindowMax) && ((i - HalfWindow) <= TempMaxIndex))
                    {
                        // 若有新值进窗口并大于此时最大值更新最大值与索引
                        TempWindowMax = DiffData[i + HalfWindow];
                        TempMaxIndex = i + HalfWindow;
                    }
                    else if ((i - HalfWindow) > TempMaxIndex)
                    {
                        maxInfo = max(DiffData, i - HalfWindow, i + HalfWindow);
                        TempWindowMax = maxInfo[0];
                        float TempIndex = maxInfo[1];
                        
                        TempMaxIndex = TempIndex;
                    }
                    
                    // 2 小波窗口求最小值(向前向后)
                    if (TempMinIndex == i - HalfWindow - 1)
                    {
                        // Sliding minimum: when the stored minimum has just left the window, a new
                        // right-edge value at or below it takes over, otherwise the window is
                        // rescanned. In any other case only a smaller or equal new value replaces
                        // it.
                        if (DiffData[i + HalfWindow] <= TempWindowMin)
                        {
                            TempWindowMin = DiffData[i + HalfWindow];
                            TempMinIndex = i + HalfWindow - 1;
                        }
                        else
                        {
                            minInfo = min(DiffData, i - HalfWindow, i + HalfWindow);
                            TempWindowMin = minInfo[0];
                            float TempIndex = minInfo[1];
                            TempMinIndex = TempIndex;
                        }
                    }
                    else
                    {
                        if (DiffData[i + HalfWindow] <= TempWindowMin)
                        {
                            TempWindowMin = DiffData[i + HalfWindow];
                            TempMinIndex = i + HalfWindow - 1;
                        }
                    }
                }
                else
                {
                    // 第一次进入时窗口对中
                    maxInfo = max(DiffData, startIndex - HalfWindow + 1, startIndex + HalfWindow);
                    // On the first step of a region (i = startIndex+1), both extremes come from a
                    // full scan of i−HalfWindow..i+HalfWindow−1.
                    TempWindowMax = maxInfo[0];
                    TempMaxIndex = maxInfo[1];
                    
                    minInfo = min(DiffData, startIndex - HalfWindow + 1, startIndex + HalfWindow);
                    TempWindowMin = minInfo[0];
                    TempMinIndex = minInfo[1];
                }
                
                // WindowHeight is the local spread of the magnitudes. A peak is entered when it
                // rises above Noise and left when it falls below Noise or the region ends.
                float WindowHeight = TempWindowMax - TempWindowMin;
                // 2 将满足条件的窗口选出（注意：峰头与峰尾）
                if ((PeakPickState == 0) && (WindowHeight > Noise) && (i > startIndex) && (i < endIndex))
                {
                    // 满足当前小波窗口最大值与最小值之差大于噪音
                    // 入峰。
                    TempPeakStart = i;
                    PeakPickState = 1; // 峰臂下降沿到来，准备下一个峰
                }
                
                // 出峰。
                if (PeakPickState == 1 && (i - 1 > TempPeakStart) && (i == endIndex || WindowHeight < Noise))
                {
                    // Exit needs i−1 > TempPeakStart, so every recorded span covers at least two
                    // points. Example: entering at 50 and dropping below Noise at 60 records [50,
                    // 59].
                    PeakPickState = 0;
                    
                    //a.长峰预切割
                    if (Math.abs(i - TempPeakStart) > AverageData.length / 8.0)
                    {
                        // Spans longer than an eighth of the trace go to splitLongPeakRegion with
                        // a cut threshold of twice the exit height. Its half window shrinks to 80%
                        // when above 12, so 20 becomes 16. If any sub-spans are added, the whole
                        // span is not.
                        float threHeight = 2 * WindowHeight;
                        
                        int[] longRegionPeaks = new int[2];
                        longRegionPeaks[0] = TempPeakStart;
                        longRegionPeaks[1] = i - 1;
                        int tempHalfWindow = HalfWindow;
                        if (tempHalfWindow > 12)
                        {
                            tempHalfWindow = (int)Math.round(tempHalfWindow * 0.8);
                        }
                        int splitNum = splitLongPeakRegion(DiffData, longRegionPeaks, peaklist, threHeight, tempHalfWindow);
                        if (splitNum > 0)
                        {
                            PeakNum += splitNum;
                            continue;
                        }
                    }
                    
                    int TempPeakEnd = i - 1;
                    
                    peaklist.add(TempPeakStart);
                    peaklist.add(TempPeakEnd);
                    PeakNum++;
                    
                }
                
            }
        }
        
        // Pairs come out grouped by candidate region and in scan order within each region.
        int[] peaks = new int[peaklist.size()];
        for (int i = 0; i < peaklist.size(); i++)
        {
            peaks[i] = peaklist.get(i);
        }
        
        return peaks;
        
    }
    
    //长峰预切割
    private static int splitLongPeakRegion(float[] DiffData, int[] longRegionPeaks, List<Integer> peaklist, float threHeight,
        int HalfWindow)
    {
        // Returns how many sub-spans were appended to peaklist. Null or empty inputs append
        // nothing and return 0.
        if (DiffData == null || DiffData.length == 0 || longRegionPeaks == null || longRegionPeaks.length == 0 || peaklist == null)
        {
            return 0;
        }
        
        int splitNum = 0;
        float[] maxInfo = max(DiffData, 0, HalfWindow);
        float[] minInfo = min(DiffData, 0, HalfWindow);
        
        for (int m = 0; m < longRegionPeaks.length; m += 2)
        {
            int startIndex = longRegionPeaks[m];
            int endIndex = longRegionPeaks[m + 1];
            
            // The clamp, together with scanned points stopping before endIndex, keeps every window
            // i−HalfWindow..i+HalfWindow inside the array.
            if (startIndex <= HalfWindow)
            {
                startIndex = HalfWindow;
            }
            if (endIndex > DiffData.length - HalfWindow)
            {
                endIndex = DiffData.length - HalfWindow;
            }
            
            float[] minDiff = new float[4];
            int[] minDiffIndex = new int[4];
            for (int k = 0; k < 4; k++)
            {
                // -1 marks a quarter with no sample yet; spreads are absolute values and so never
                // negative.
                minDiff[k] = -1;
                minDiffIndex[k] = -1;
            }
            for (int k = 0; k < 4; k++)
            {
                //用于存储candidateregion中四等分区间的最小扫面最大差值和位置
                int step = Math.round(Math.abs(endIndex - startIndex) / 4);
                // Integer division runs before Math.round, so step is floored. Start 100 and end
                // 203 give step 25, quarters starting at 100, 125, 150 and 175, and points 200 to
                // 203 unscanned. In each quarter the point with the smallest window spread becomes
                // the candidate cut.
                for (int i = startIndex + k * step; i < startIndex + (k + 1) * step; i++)
                {
                    //判断candidateregion四等分区间上每一点小波处理后的最大最小值之差
                    maxInfo = max(DiffData, i - HalfWindow, i + HalfWindow);
                    minInfo = min(DiffData, i - HalfWindow, i + HalfWindow);
                    float diff = Math.abs(maxInfo[0] - minInfo[0]);
                    if (minDiff[k] < 0)
                    {
                        //初始化第k四等分区间中的最小扫面最大差值和位置
                        minDiff[k] = diff;
                        minDiffIndex[k] = i;
                    }
                    else if (diff < minDiff[k])
                    {
                        //若出现最小扫面最大差值，替换掉原有值和位置
                        minDiff[k] = diff;
                        minDiffIndex[k] = i;
                    }
                }
                
            }
            int tempEndIndex = startIndex;
            for (int k = 0; k < 4; k++)
            {
                // Quarters are taken in order. A cut is used when its spread is positive and below
                // threHeight and it lies more than one point past the previous cut. Each used cut
                // emits [previous cut, cut], so adjacent sub-spans share an end point.
                if (minDiff[k] < threHeight && minDiff[k] > 0 && minDiffIndex[k] > tempEndIndex + 1)
                {
                    peaklist.add(tempEndIndex);
                    peaklist.add(minDiffIndex[k]);
                    tempEndIndex = minDiffIndex[k];
                    splitNum++;
                }
            }
            
            // The remainder up to endIndex is closed off whenever it is non-empty, so with no cut
            // the whole clamped region comes back as one pair. Example: cuts at 120 and 160 in
            // 100–203 give [100,120], [120,160] and [160,203], a count of 3.
            if (endIndex > tempEndIndex)
            {
                peaklist.add(tempEndIndex);
                peaklist.add(endIndex);
                splitNum++;
            }
            
        }
        return splitNum;
        
    }
    
    /**
     * 获取二维谱竖直轴和水平轴对应的候选区
     * 
     * @param spec 二维谱数据
     * @param noiseFactor 噪音因子
     * @param cwtfactor_row 竖直轴小波窗口系数
     * @param cwtfactor_col 水平轴小波窗口系数
     * @return 二维谱竖直轴和水平轴对应的候选区
     */
    private static int[][] getPeak2DRegion(float[][] spec, int noiseFactor, float cwtfactor_row, float cwtfactor_col)
    {
        int[][] rows_cols = { new int[0], new int[0] };
        // Only positive values are summed, so negative baseline dips do not cancel peak intensity
        // in the projection.
        float[] proj_rows = new float[spec.length];
        for (int i = 0; i < spec.length; i++)
        {
            for (int j = 0; j < spec[i].length; j++)
                if (spec[i][j] > 0)
                    proj_rows[i] += spec[i][j];
        }
        float noiselevel_rows = NoiseLevel.byMaxMinDifferent(proj_rows, 32);
        // Peaks are searched only if the strongest projection point exceeds noiseFactor times the
        // noise level. Otherwise this slot stays empty.
        if (max(proj_rows)[0] > (noiseFactor * noiselevel_rows))
        {
            rows_cols[0] = getPeaks(proj_rows, noiseFactor, cwtfactor_row);
        }
        // Column count is taken from row 0, so every row is expected to have that length.
        float[] proj_cols = new float[spec[0].length];
        for (int i = 0; i < spec[0].length; i++)
        {
            for (int j = 0; j < spec.length; j++)
                if (spec[j][i] > 0)
                    proj_cols[i] += spec[j][i]; // 竖直方向投影
        }
        float noiselevel_cols = NoiseLevel.byMaxMinDifferent(proj_cols, 32);
        if (max(proj_cols)[0] > (noiseFactor * noiselevel_cols))
        {
            rows_cols[1] = getPeaks(proj_cols, noiseFactor, cwtfactor_col);
        }
        return rows_cols;
    }
    
    /**
     * 自动峰选取算法
     * 
     * @param data 一维谱数据
     * @param noiseFactor 噪音因子
     * @param dCwtScale 小波窗口系数
     * @return 候选峰
     */
    private static int[] getPeaks(float[] data, int noiseFactor, float dCwtScale)
    {
        float[] processed = HarrProcess.preProcessByRealCWT(data, dCwtScale);
        float noiseLevel = NoiseLevel.byMaxMinDifferent(processed, 32);
        // Window width is truncated here, whereas GetPeaksByCandidate rounds its half window.
        int winWidth = (int)(dCwtScale * processed.length);
        
        return PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);
    }
    
    /**
     * 获取数组的最大值和最大值索引
     * 
     * @param data 数组
     * @return 数组的最大值和最大值索引
     */
    private static float[] max(float[] data)
    {
        // Slot 1 carries the index as a float; ties keep the first occurrence.
        float maxValue = data[0];
        float maxindex = 0;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] > maxValue)
            {
                maxValue = data[i];
                maxindex = i;
            }
        }
        return new float[]{maxValue, maxindex};
    }
    
    /**
     * 获取数组某范围内的最大值和最大值索引,越界返回null
     * 
     * @param data 数组
     * @return 数组的最大值和最大值索引
     */
    private static float[] max(float[] data, int startIndex, int endIndex)
    {
        // Both ends of the range are inclusive and ties keep the earliest index, returned as a
        // float in slot 1.
        float maxValue = data[startIndex];
        float maxindex = startIndex;
        if (startIndex > endIndex)
            return null;
        if (startIndex < 0 || endIndex > data.length - 1)
            return null;
        for (int i = startIndex; i <= endIndex; i++)
        {
            if (data[i] > maxValue)
            {
                maxValue = data[i];
                maxindex = i;
            }
        }
        return new float[]{maxValue, maxindex};
    }
    
    /**
     * 获取数组的最小值和最小值索引
     * 
     * @param data 数组
     * @return 数组的最小值和最小值索引
     */
    private static float[] min(float[] data)
    {
        // Slot 1 carries the index as a float; ties keep the first occurrence.
        float minValue = data[0];
        float minIndex = 0;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] < minValue)
            {
                minValue = data[i];
                minIndex = i;
            }
        }
        return new float[]{minValue, minIndex};
    }
    
    /**
     * 获取数组某范围内的最小值和最小值索引,越界返回null
     * 
     * @param data 数组
     * @return 数组的最小值和最小值索引
     */
    private static float[] min(float[] data, int startIndex, int endIndex)
    {
        // Both ends of the range are inclusive and ties keep the earliest index, returned as a
        // float in slot 1.
        float minValue = data[startIndex];
        float minIndex = startIndex;
        if (startIndex > endIndex)
            return null;
        if (startIndex < 0 || endIndex > data.length - 1)
            return null;
        for (int i = startIndex; i <= endIndex; i++)
        {
            if (data[i] < minValue)
            {
                minValue = data[i];
                minIndex = i;
            }
        }
        return new float[]{minValue, minIndex};
    }
    
    public static float[][] baseLine2DByArpls(float[][] realSpec, float cwtfactor, double lamda)
        throws InterruptedException
    {
        
        NmrAlgorithmLog.getLogger4j().info("Arpls AutoBaselineCorrect2D begin.");
        
        // Besides cwtfactor and lamda, the fixed arguments 0.01 and 50 are passed through to
        // Arpls2D.
        float[][] newSpec = BaseLineCor2D.Arpls2D(realSpec, cwtfactor, lamda, 0.01, 50);
        // The result is copied back into realSpec, with width taken from row 0. The caller
        // therefore sees the correction in place and also receives newSpec.
        for (int i = 0; i < realSpec.length; i++)
        {
            for (int j = 0; j < realSpec[0].length; j++)
            {
                realSpec[i][j] = newSpec[i][j];
            }
        }
        
        NmrAlgorithmLog.getLogger4j().info("Arpls AutoBaselineCorrect2D end.");
        return newSpec;
        
    }
    
}
