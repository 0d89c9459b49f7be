/*
 * Subtracts an estimated baseline from a one-dimensional spectrum in place, and also offers each
 * step separately to callers that drive them themselves. On the main path, peak ranges become
 * alternating inclusive start/end indices. Those ranges get weight 0 so that TriDagSmooth fits a
 * smooth curve through the remaining points. The curve is optionally rebuilt inside peaks that
 * show strong extrema of the opposite sign, and is then subtracted. Other helpers drop broad
 * regions that dip far below a DC level, or lower the baseline under broad peaks by repeatedly
 * clamping it onto a least-squares straight line. No state is kept between calls, and baseline and
 * peak arrays passed in are changed in place.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * 基于数字滤波的基线自动校正方法
 *
 * 1, invoke TriDagSmooth to calculate base line
 * 2, check opposite peak and correct base line
 * 3, correct base on the corrected base line
 *
 */
public class AutoBaseLineCorrByFilter {

    /**
     *
     * 基线校正方法
     *
     * @param data_real 一维谱数据
     * @param isAllPositeve 是否为全正信号
     */
    public static void process(float[] data_real, boolean isAllPositeve){
        // Defaults for the public entry: noiseFactor goes to BaselineUtil.getPeaks, and
        // modelFactor is handed to TriDagSmooth.getBaseLine unchanged.
        int noiseFactor = 4;
        int modelFactor = 1600;

        process(data_real, noiseFactor, modelFactor, isAllPositeve);
    }

    private static void process(float[] data_real, int noiseFactor, int modelFactor, boolean isAllPositeve){
        // The peak pairs returned here mark the regions excluded from the baseline fit;
        // opposite-peak rebuilding is always enabled on this path.
        int[] allPeaks = BaselineUtil.getPeaks(data_real, noiseFactor);

        float[] baseLine = calculeAndSmoothBaseLine(data_real, allPeaks, modelFactor, isAllPositeve, true);

        // Subtraction is in place, so the caller's array holds the corrected spectrum afterwards.
        for(int i=0; i < data_real.length; i++){
            data_real[i] -= baseLine[i];
        }
    }

    /**
     * Returns a new list built from the kept pairs; the input list itself is not modified.
     */
    public static ArrayList<Integer> checkNegativeSignalForBroadPeaks(ArrayList<Integer> broadPeaksList, float[] specData, int noiseFactor)
    {
        return checkNegativeSignalForBroadPeaks2(broadPeaksList, specData, noiseFactor);
    }

    /**
     *  检查用于基线校正的宽区域（排除区域），是否含有负峰信号
     *   if a broad peak has negative signal, so move it out.
     */
    private static ArrayList<Integer> checkNegativeSignalForBroadPeaks2(ArrayList<Integer> broadPeaksList, float[] specData, int noiseFactor) {
        int peakStartIndex = 0;
        int peakEndIndex = 0;
        int length = specData.length;

        List<Integer> reservedIndex = new ArrayList<>();

        //计算直流偏移
        float dcValue = calDCBaseLineValue(specData);

        // Only whole pairs are read, so the last entry of an odd-sized list is ignored. Each
        // region is widened by floor(length/16) on both sides and clamped to [0, length-1]; for
        // example, with length 4096 the widening is 256, so [100, 300] becomes [0, 556].
        for(int i = 0; i < broadPeaksList.size()/2; i++){
            //将大峰区域左右各扩展谱长的1/16，防止误判
            peakStartIndex = broadPeaksList.get(i*2) - (int)Math.floor(length/16.0);
            peakEndIndex = broadPeaksList.get(i*2+1) + (int)Math.floor(length/16.0);

            if(peakStartIndex < 0) peakStartIndex = 0;
            if(peakEndIndex > length - 1) peakEndIndex = length -1;

            float[] tempData = AlgorithmUtils.ArrSplit(specData, peakStartIndex, peakEndIndex);
            // The noise level is measured on the whole spectrum rather than the segment, so it is
            // the same for every region.
            float noiseLevel = NoiseLevel.byMaxMinDifferent(specData, 16);
            float min = AlgorithmUtils.min(tempData);

            // A region is dropped only when its minimum lies below the DC value by more than
            // noiseFactor times the noise. With DC 0, noise 10 and factor 4, a minimum of -50
            // drops the region and -30 keeps it. Kept pairs retain their order.
            if(!(min < dcValue && Math.abs(min-dcValue) > noiseFactor * noiseLevel)){
                reservedIndex.add(i*2);
                reservedIndex.add(i*2 +1);
            }
        }

        ArrayList<Integer> newBroadPeaks = new ArrayList<>();
        for(Integer index : reservedIndex){
            newBroadPeaks.add(broadPeaksList.get(index));
        }

        return newBroadPeaks;
    }

    //计算直流偏移
    private static float calDCBaseLineValue(float[] specData){
        int length = specData.length;

        // The real data are packed as interleaved real/imaginary values with zero imaginary parts,
        // which is the layout handed to PolyBaseLineCorrect.calPolyFactor here.
        float[] tempData = new float[2 * length];
        for(int i =0; i< length; i++){
            tempData[i*2] = specData[i];
            tempData[i*2+1] = 0;
        }

        float[] baseLineX = PolyBaseLineCorrect.calBaseLineX(length);
        float[] factorsValue_real = PolyBaseLineCorrect.calPolyFactor(tempData, 2, 0, baseLineX);
        float[] baseLineY_real = PolyBaseLineCorrect.calPolyLine(baseLineX, factorsValue_real);

        // Only the fitted curve's value at the first point is used as the DC offset.
        return baseLineY_real[0];
    }

    /**
     * Unweighted variant: every point has weight 1, so peaks are not excluded from the smoothed
     * curve, and data_real is left unchanged.
     */
    public static float[] fitBaseLine(float[] data_real, int modelFactor){
        int length = data_real.length;
        int[] weight = new int[length];
        for(int i=0; i < length; i++){
            weight[i] = 1;
        }

        float[] baseline = TriDagSmooth.getBaseLine(data_real, weight, modelFactor);

        return baseline;
    }

    /**
     *  排除峰区域，
     *  计算平滑基线
     */
    private static float[] calculeAndSmoothBaseLine(float[] data, int[] peaks, int modelFactor, boolean isAllPositive, boolean removeOpposite){
        //峰区域权重为0，其余为1
        int length = data.length;
        int[] weight = new int[length];
        for(int i=0; i < length; i++){
            weight[i] = 1;
        }

        // Bounds are inclusive and must lie within [0, length-1]; overlapping pairs just zero the
        // same weights again.
        for(int i =0; i < peaks.length/2; i++){
            int start = peaks[i*2];
            int end = peaks[i*2+1];

            for(int j = start; j <= end; j++){
                weight[j] = 0;
            }
        }

        float[] baseline = TriDagSmooth.getBaseLine(data, weight, modelFactor);

        // The opposite-peak step edits this baseline array in place before it is returned.
        if(removeOpposite){
            removeOppositePeaks(data, peaks, baseline, isAllPositive);
        }

        return baseline;
    }

    /**
     *  检查峰片内数据与基线之差的最大值/最小值之比是否大于规定值。
     *  如果大于，则认为基线受反向峰影响，需要重新校正：在峰片内找出反向的极值点，
     *  然后在相邻极值点之间用直线重建基线。
     *
     *  data: 原始数据
     *  peaks: 峰列表,   [s00, e00, s01, e01, ....]
     *  baseLine: 基线数据
     *  isAllPositive: 是否为全正信号
     */
    public static void removeOppositePeaks(float[] data, int[] peaks, float[] baseLine, boolean isAllPositive){
       removeOppositePeaks2(data, peaks, baseLine, isAllPositive);
    }

    private static void removeOppositePeaks2(float[] data, int[] peaks, float[] baseLine, boolean isAllPositive){
        //计算两倍噪音
        float noiseLevel = NoiseLevel.byStdDeviation(data, 64) * 2;

        // When twice the noise is below 0.01, the method returns without touching the baseline.
        if(noiseLevel < 0.01)
            return;

        //计算峰片数量
        int peakNum = peaks.length/2;

        for(int i=0; i< peakNum; i++){
            int beginIndex = peaks[i*2];
            int endIndex = peaks[i*2+1];

            int stepNum = endIndex - beginIndex + 1;

            // Segments of 10 points or fewer are skipped, because the extremum test below needs
            // two neighbours on each side.
            if(stepNum <= 10){
                //点数过少，没得比
                continue;
            }

            // Because min and max start at 0, min is never positive and max never negative; a
            // segment lying wholly above the baseline ends with min 0.
            float min = 0, max = 0;

            //判断是否包含特别的负值或者特别的正值。如果都存在，则说明可能存在与负峰关联的正峰问题。这样的情况下才考虑优化计算-基线。
            for(int j=0; j < stepNum; j++){
                float diff = data[beginIndex + j] - baseLine[beginIndex + j];

                if(diff < min){
                    min = diff;
                }

                if(diff > max){
                    max = diff;
                }
            }

            //全正信号或正值占优时查找负向极值点，负值占优时查找正向极值点
            boolean checkNegative = isAllPositive || (min < -noiseLevel && max > noiseLevel && Math.abs(max/min) > 8);
            // Negative minima are sought when the signal is declared all positive, or when both
            // excursions exceed the noise and the positive one is more than 8 times larger.
            // Positive maxima are sought only when the negative excursion dominates in the same
            // way. For example, with noise 5, min -2, max 100 and isAllPositive false, neither
            // flag is set and the segment's baseline is kept.
            boolean checkPositive = !checkNegative && min < -noiseLevel && max > noiseLevel && Math.abs(min/max) > 8;

            if(checkNegative || checkPositive){

                List<Integer> oppositeIndex = new CopyOnWriteArrayList<>();

                //检测数据段中是否含有反向极值点；如有则此段为优化基线范围
                for(int j=2; j< stepNum -2; j++){
                    // Because j runs from 2 to stepNum-3, j±2 stay inside the segment. Chosen
                    // indices therefore lie at least two points from each end and are strictly
                    // increasing, which keeps the slope divisor below nonzero.
                    float diff = data[beginIndex + j] - baseLine[beginIndex + j];

                    if(checkPositive){

                        // A positive extremum must lie more than the noise above the baseline,
                        // with data strictly rising over the two points before it and strictly
                        // falling over the two after it.
                        if(diff > noiseLevel && data[beginIndex + j -2] < data[beginIndex + j - 1] && data[beginIndex + j -1] < data[beginIndex + j]
                                && data[beginIndex + j +2] < data[beginIndex + j + 1] && data[beginIndex + j + 1] < data[beginIndex + j]){
                            oppositeIndex.add(beginIndex + j);
                        }

                    }else{

                        // Mirror test: more than the noise below the baseline, with data strictly
                        // falling on the left and strictly rising on the right.
                        if(diff < -noiseLevel && data[beginIndex + j -2] > data[beginIndex + j - 1] && data[beginIndex + j -1] > data[beginIndex + j]
                                && data[beginIndex + j +2] > data[beginIndex + j + 1] && data[beginIndex + j + 1] > data[beginIndex + j]){
                            oppositeIndex.add(beginIndex + j);
                        }

                    }
                }

                // With no extrema found, this segment keeps the smoothed baseline.
                if(oppositeIndex.size() == 0){
                    continue;
                }

                //利用直线拟合
                for(int j=0; j <= oppositeIndex.size(); j++){
                    // The loop runs size+1 times, covering begin→first extremum, each pair of
                    // consecutive extrema, and last extremum→end. For example, begin 100, end 119
                    // and one extremum at 108 give lines over 100..108 and 108..119.
                    int tempBegin=0, tempEnd=0;

                    if(j == 0){
                        tempBegin = beginIndex;
                        tempEnd = oppositeIndex.get(0);
                    }else if(j == oppositeIndex.size()){
                        tempBegin = oppositeIndex.get(j - 1);
                        tempEnd = endIndex;
                    }else{
                        tempBegin = oppositeIndex.get(j-1);
                        tempEnd = oppositeIndex.get(j);
                    }

                    // Each piece is a straight line through the raw data at its two ends, so the
                    // baseline passes exactly through every extremum and both segment ends; shared
                    // endpoints are written twice with the same value.
                    float step = (data[tempEnd] - data[tempBegin]) / (tempEnd - tempBegin);

                    for(int m=0; m <= tempEnd - tempBegin; m++){
                        baseLine[tempBegin+m] = data[tempBegin] + step * m;
                    }
                }
            }
        }
    }

    //=======================================================================================================

    public static int[] getPeaks(float[] data, int noiseFactor, float dCwtScale){
        // Both the peak search and the noise estimate work on the CWT-processed signal, not the
        // raw data.
        float[] processed = HarrProcess.preProcessByRealCWT(data, dCwtScale);

        float noiseLevel = NoiseLevel.byMaxMinDifferent(processed, 32);

        // The window scales with the spectrum; for example, scale 0.01 and 16384 points give 163.
        int winWidth = (int)(dCwtScale * processed.length);

        int[] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);

        return peaks;
    }

    public static void correctWithPeaks(float[] data, int[] peaks, int modelFactor, boolean isAllPositive, boolean removeOpposite){
       correctWithPeaks2(data, peaks, modelFactor, isAllPositive, removeOpposite);
    }

    private static void correctWithPeaks2(float[] data, int[] peaks, int modelFactor, boolean isAllPositive, boolean removeOpposite){
        //校正基线

        int length = data.length;
        // Same zero-weighting of inclusive peak ranges as calculeAndSmoothBaseLine, but with
        // caller-supplied peaks, followed by in-place subtraction.
        int[] weight = new int[length];
        for(int i=0; i < length; i++){
            weight[i] = 1;
        }

        for(int i = 0; i < peaks.length/2; i++){
            int start = peaks[i*2];
            int end = peaks[i*2+1];

            for(int j = start; j <= end; j++){
                weight[j] = 0;
            }
        }

        float[] baseline = TriDagSmooth.getBaseLine(data, weight, modelFactor);

        if(removeOpposite){
            removeOppositePeaks(data, peaks, baseline, isAllPositive);
        }

        // The baseline subtracted here already includes any opposite-peak rebuild.
        for(int i=0; i< length; i++){
            data[i] -= baseline[i];
        }
    }


  //=============================================Line Fit======================================================================================

    /**
     *  数据段拟合
     */
    public static void lineFitting(float[] data, int[] broadPeaks, float[] baseLine){
        // Both baseLine and broadPeaks are overwritten in place; data is only read.
        lineFitting2(data, broadPeaks, baseLine);
    }

    private static void lineFitting2(float[] data, int[] broadPeaks, float[] baseLine){
        //需要拟合的峰长度在原来的基础上左右各扩展谱长的1/16
        int length = data.length;

        //宽峰的个数
        int broadPeakNum = broadPeaks.length/2;

        //初始宽峰起始坐标
        int initialStart = 0;
        int initialEnd = 0;

        //针对宽峰拟合后的起始坐标
        int startOfPeak = 0;
        int endOfPeak = 0;

        //前一个宽峰的起始坐标
        int lastPeakStart = 0;
        int lastPeakEnd = 0;

        //后一个宽峰的起始坐标
        int nextPeakStart = 0;
        int nextPeakEnd = 0;

        //存储宽峰拟合后的信息
        ArrayList<Integer> fitPeaks = new ArrayList<>();

        //宽峰拟合主要代码
        for (int i = 0; i < broadPeakNum; i++){
            initialStart = broadPeaks[i * 2];
            initialEnd = broadPeaks[i * 2 + 1];

            //宽峰区域左右各扩展谱长的1/16，防止误判
            startOfPeak = initialStart - (int)Math.floor(length / 16.0);
            endOfPeak = initialEnd + (int)Math.floor(length / 16.0);

            //如果宽峰起点落入谱图前1/32区域，整体右移；移出谱图则跳过
            if(startOfPeak < length/32.0){
                // Example with length 1024: peak [40,100] widens to [-24,164]. The start is below
                // 32, so beyond = 32+24-1 = 55 and the window shifts right to [31,219]. If the
                // shift pushes the end past length, the original pair is recorded and no fitting
                // happens.
                int beyond = (length/32 - startOfPeak) - 1 ;//宽峰起点超出该区域的长度
                startOfPeak = length / 32 - 1;//令宽峰的开始为该区域末尾
                endOfPeak += beyond;//令宽峰的结束为原结束位置加上起始位置超出的值
                if(endOfPeak > length){
                    fitPeaks.add(initialStart);
                    fitPeaks.add(initialEnd);
                    continue;
                }
            }

            //如果宽峰终点落入谱图后1/32区域，整体左移；移出谱图则跳过
            if(endOfPeak > length * 31 / 32){
                // Likewise, a window ending past length*31/32 (992 for 1024) is shifted left by
                // the excess; if the start then becomes negative, the original pair is kept.
                int beyond = endOfPeak - length * 31 / 32; //宽峰终点超出该区域的长度
                endOfPeak = length * 31 / 32; //令宽峰的终点为该区域起点
                startOfPeak -= beyond; //令宽峰的起点为原起点减去终点超出的值
                if(startOfPeak < 0){
                    fitPeaks.add(initialStart);
                    fitPeaks.add(initialEnd);
                    continue;
                }
            }

            //第一个宽峰（且不止一个宽峰）
            if((i == 0 && broadPeakNum != 1)){
                // Clipping uses the next peak's original start but the previous peak's fitted end.
                // Each iteration adds exactly two entries to fitPeaks, so index (i-1)*2 always
                // refers to the previous peak.
                nextPeakStart = broadPeaks[(i+1) * 2];
                nextPeakEnd = broadPeaks[(i+1)*2 + 1];
                if(endOfPeak > nextPeakStart)
                    endOfPeak = nextPeakStart; //结束坐标不超过下一个峰的起始坐标
            }

            //如果是处于中间的宽峰
            if(i > 0 && i < broadPeakNum-1){
                lastPeakStart = fitPeaks.get((i - 1)* 2);
                lastPeakEnd = fitPeaks.get((i - 1) * 2 + 1);
                nextPeakStart = broadPeaks[(i + 1) * 2];
                nextPeakEnd = broadPeaks[(i + 1) * 2 + 1];

                //判断与后一个峰和前一个峰是否重叠
                if(startOfPeak < lastPeakEnd)
                    startOfPeak = lastPeakEnd;
                if(endOfPeak > nextPeakStart)
                    endOfPeak = nextPeakStart;
            }

            //最后一个宽峰
            if(i == broadPeakNum - 1 && broadPeakNum != 1){
                lastPeakStart = fitPeaks.get((i - 1) * 2);
                lastPeakEnd = fitPeaks.get((i - 1) * 2 + 1);

                //判断是否与前一个峰重叠
                if(startOfPeak < lastPeakEnd)
                    startOfPeak = lastPeakEnd;
            }

            //存储宽峰范围的基线值
            float[] broadPeakPart = new float[endOfPeak - startOfPeak + 1];

            for (int j = 0; j < broadPeakPart.length; j++){
                // The working copy starts as the current baseline over the fitted window.
                broadPeakPart[j] = baseLine[j + startOfPeak];
            }

            //一系列变量
            int key = 1;//控制循环
            // count accumulates over all rounds and is never reset; lastNum holds the previous
            // round's total, and countNum counts rounds.
            int lastNum = 0, count = 0;
            float max = -Float.MAX_VALUE;
            int maxIndex = 0;
            int relative = 0, middleIndex = 0;
            int right = 0, left = 0, countNum = 0;

            while(key == 1){
                right = 0;
                left = 0;

                // Each round refits a least-squares straight line to the working copy as lowered
                // so far.
                float[] newBroadPeakPart = fitPoly(broadPeakPart, 1);

                //找出该宽峰的最大值
                for(int j = 0; j <= initialEnd - initialStart; j++){
                    // max and maxIndex are not reset between rounds, but data never changes, so
                    // every round finds the same earliest maximum in the original range.
                    if(data[j + initialStart] > max){
                        max = data[j + initialStart];
                        maxIndex = j;
                    }
                }

                //最大值在拟合区间内的位置
                relative = Math.abs(startOfPeak - initialStart);
                // maxIndex is offset by the distance between the window start and the original
                // start, to map it into working-copy indices.
                middleIndex = maxIndex + relative;

                // Clamping continues only if the working copy dips below the line both at or right
                // of the maximum and left of it. Otherwise the window is replaced by a straight
                // line between its outside neighbours.
                if(middleIndex < newBroadPeakPart.length){
                    for(int j = middleIndex; j < broadPeakPart.length; j++){
                        if(broadPeakPart[j] < newBroadPeakPart[j]){right++; break;}
                    }
                    for(int j = middleIndex -1; j >= 0; j--){
                        if(broadPeakPart[j] < newBroadPeakPart[j]){left++; break;}
                    }
                }

                if(left != 0 && right != 0){
                    //多项式拟合宽峰
                    for (int j = middleIndex; j < broadPeakPart.length; j++) {
                        // In both branches a point above the line is clamped down onto it. The
                        // early break happens only where data and baseline both sit at or under
                        // the line, past 5/6 of the span to the right of the maximum.
                        if (data[j + startOfPeak] > newBroadPeakPart[j]){
                            if (broadPeakPart[j] > newBroadPeakPart[j]){
                                broadPeakPart[j] = newBroadPeakPart[j];
                                count++;
                            }
                        } else{
                            if (broadPeakPart[j] > newBroadPeakPart[j]) {
                                broadPeakPart[j] = newBroadPeakPart[j];
                                count++;
                            } else{
                                if(j > (broadPeakPart.length - middleIndex) * 5 / 6) break;
                            }
                        }
                    }

                    // The leftward pass mirrors the right one. It stops before index 0, so the
                    // window's first point is never clamped, and it breaks below 1/6 of that span.
                    for (int j = middleIndex; j > 0; j--) {
                        if (data[j + startOfPeak] > newBroadPeakPart[j]){
                            if (broadPeakPart[j] > newBroadPeakPart[j]){
                                broadPeakPart[j] = newBroadPeakPart[j];
                                count++;
                            }
                        } else{
                            if (broadPeakPart[j] > newBroadPeakPart[j]) {
                                broadPeakPart[j] = newBroadPeakPart[j];
                                count++;
                            } else{
                                if(j < (broadPeakPart.length - middleIndex) / 6) break;
                            }
                        }
                    }

                    int num = count;  //判断相邻拟合信号变化的情况，如果只有极少信号未被拟合，则结束拟合

                    // Fitting stops when the total barely grew (for example, lastNum 100 and num
                    // 104 give 0.96) or after 500 rounds. On the first round lastNum is 0, so
                    // fitting continues; while count stays 0 the ratio is NaN and this test never
                    // fires. On the stopping round, that round's clamps stay in the working copy
                    // and are not written to baseLine.
                    if(((lastNum * 1.0)  / num > 0.95) || countNum >= 500){
                        key = 0;
                    }else{
                        //写回拟合后的基线
                        for(int j = 0; j < broadPeakPart.length; j++){
                            baseLine[j + startOfPeak] = broadPeakPart[j];
                        }
                    }

                    lastNum = num;
                }else{
                    // This reads data[start-1] and data[end+1], so the window must lie within [1,
                    // length-2]. Example: 2 and 8 across end-start+2 = 6 give k = 1, so the
                    // baseline runs 3, 4, …, 7 and would reach 8 one step past the end.
                    float k = (data[endOfPeak + 1] - data[startOfPeak - 1])/(endOfPeak - startOfPeak +2);//宽峰两侧连线的斜率
                    if(k == 0){ //当宽峰两边值相等情况下
                        // k of 0 means both neighbours are equal, so this flat fill matches the
                        // line.
                        for(int j = startOfPeak; j <= endOfPeak; j++){
                            baseLine[j] = data[endOfPeak + 1];//该宽峰区域后一个数据值
                        }
                    }else{
                        for(int j = startOfPeak; j <= endOfPeak; j++){
                            baseLine[j] = data[startOfPeak - 1] + k * (j - startOfPeak + 1);//该宽峰区域基线
                        }
                    }

                    //确定拟合完成，即跳出循环
                    key = 0;
                }
                countNum++;

            }
            //保存拟合后的宽峰数据
            fitPeaks.add(startOfPeak);
            fitPeaks.add(endOfPeak);

        }
        //将拟合后的峰片写回
        for(int i = 0; i < broadPeaks.length; i++) {
            // fitPeaks holds two entries per input pair, so every slot of broadPeaks is replaced
            // by a fitted bound.
            broadPeaks[i] = fitPeaks.get(i);
        }
    }

    //最小二乘多项式拟合
    private static float[] fitPoly(float[] baseline, int order){
        int length = baseline.length;
        float[] x = new float[length];
        float[] newBaseline = new float[length];

        for(int i = 0;i < length;i++){
            x[i] = i;
        }

        // x is the index 0..n-1; only params[0] (intercept) and params[1] (slope) are read, so
        // order must be at least 1.
        float[] params = polyFit(x, baseline, order);

        for(int i = 0; i < length; i++){
            newBaseline[i] = x[i] * params[1] + params[0];
        }

        return newBaseline;
    }

    private static float[] polyFit(float[] axisX_in, float[] axisY_in, int polyOrder) {
        // Empty input or mismatched lengths are rejected before any work is done.
        if (!(axisX_in.length != 0 && axisX_in.length == axisY_in.length)) {
            throw new IllegalArgumentException("Input data is illegal!");
        }

        int polyFactorsNum = polyOrder+1;

        int dataLength_in = axisX_in.length;

        int startIndex = 0;
        int dataLength = dataLength_in;

        float[] axisX = new float[dataLength];
        float[] axisY = new float[dataLength];

        // startIndex is 0 and dataLength is the full input length, so the whole input is copied.
        System.arraycopy(axisX_in, startIndex, axisX, 0, dataLength);
        System.arraycopy(axisY_in, startIndex, axisY, 0, dataLength);

        //填充范德蒙矩阵
        double[][] vandermondeMatrix = new double[dataLength][polyFactorsNum];//范德蒙矩阵

        for (int i = 0; i < dataLength; i++) {
            for (int j = 0; j < polyFactorsNum; j++) {
                // Math.pow(x, 0) is 1 even for x = 0, so column 0 is all ones and params[0] is the
                // intercept.
                vandermondeMatrix[i][j] = Math.pow(axisX[i], j);
            }
        }

        // 计算 ZD 矩阵，为范德蒙矩阵的转置与其自身相乘所得到矩阵
        double[][] zdMatrix = new double[polyFactorsNum][polyFactorsNum];

        for (int i = 0; i < polyFactorsNum; i++) {
            for (int j = 0; j < polyFactorsNum; j++) {
                zdMatrix[i][j] = 0;

                for (int k = 0; k < dataLength; k++) {
                    // These are the normal equations. For order 1 they give zd = [[n, Σx], [Σx,
                    // Σx²]] and y = [Σy, Σxy]. For x = 0,1,2 and y = 1,3,5 this gives
                    // [[3,3],[3,5]] and [9,13], which solve to intercept 1 and slope 2.
                    zdMatrix[i][j] += vandermondeMatrix[k][i] * vandermondeMatrix[k][j];
                }
            }
        }

        // 计算 Y 向量，为范德蒙矩阵的转置与Y值相乘
        double[] yMatrix = new double[polyFactorsNum];

        for (int i = 0; i < polyFactorsNum; i++) {
            yMatrix[i] = 0;

            for (int j = 0; j < dataLength; j++) {
                yMatrix[i] += vandermondeMatrix[j][i] * axisY[j];
            }
        }

        //LU分解 求解
        RealMatrix zdMatrix2 = MatrixUtils.createRealMatrix(zdMatrix);

        RealVector yVector = MatrixUtils.createRealVector(yMatrix);

        // The commons-math LU solver throws SingularMatrixException for a singular system; for
        // example, a single point at x = 0 with order 1 gives [[1,0],[0,0]].
        RealVector outVector = new LUDecomposition(zdMatrix2).getSolver().solve(yVector);

        double[] outDoubleArray = outVector.toArray();

        float[] outFloatArray = new float[outDoubleArray.length];

        for(int i=0;i<outDoubleArray.length;i++){
            // Coefficients are narrowed from double to float for the callers.
            outFloatArray[i] = (float)outDoubleArray[i];
        }

        return outFloatArray;
    }

}
