package com.solrotra.nmr.algorithm.spectrum;

/**
 * 噪声电平估计算法
 */
public class NoiseLevel {
    /**
     * 噪声电平估计算法
     * @param data 一栏谱数据
     * @param segment 待计算噪声估计的段数
     * @return 噪声电平(最平稳段的标准差)
     */
    public static float byStdDeviation(float[] data, int segment) {
        return byStdDeviation2(data, segment);
    }

    /**
     * 噪声电平估计算法
     * @param data 一栏谱数据
     * @param segment 待计算噪声估计的段数
     * @return 噪声电平(最平稳段的标准差)
     */
    private static float byStdDeviation2(float[] data, int segment) {
        // Splits data into segment equal pieces and returns the sample standard deviation of the
        // quietest one. The tail beyond segment * oneSegCount is ignored: 1000 points in 16
        // segments use 62 each and skip 8. Each segment needs at least two points.
        int i, j, oneSegCount = data.length/ segment;
        float min = Float.MAX_VALUE, sum, avg, total;
        for(i = 0; i < segment; i++) {
            sum = 0;
            for(j = i * oneSegCount; j < (i+1) * oneSegCount; ++j) {
                sum += data[j];
            }
            avg = sum / oneSegCount;
            total = 0;
            for(j = i * oneSegCount; j < (i+1) * oneSegCount; ++j) {
                total += (data[j] - avg) * (data[j] - avg);
            }
            // Segments are equal length, so the smallest sum of squares also gives the smallest
            // deviation.
            if(total < min) {
                min = total;
            }
        }
        return (float)Math.sqrt(min / (oneSegCount - 1));
    }

    /**
     * 噪声电平估计算法
     * @param data 一栏谱数据
     * @param segment 待计算噪声估计的段数
     * @return 噪声电平(最大值与最小值的差)
     */
    public static float byMaxMinDifferent(float[] data, int segment) {
        return byMaxMinDifferent2(data, segment);
    }

    /**
     * 噪声电平估计算法
     * @param data 一栏谱数据
     * @param segment 待计算噪声估计的段数
     * @return 噪声电平(最大值与最小值的差)
     */
    private static float byMaxMinDifferent2(float[] data, int segment) {
        // Smallest peak-to-peak span among the segments, using the same split and ignored tail as
        // byStdDeviation. segment must not exceed data.length.
        int i, j, oneSegCount = data.length/ segment;
        float dMin = Float.MAX_VALUE, max, min, diff;
        for(i = 0; i < segment; i++) {
            max = -Float.MAX_VALUE;
            min = Float.MAX_VALUE;
            for(j = i * oneSegCount; j < (i+1) * oneSegCount; ++j) {
                if(data[j] < min)
                    min = data[j];
                if(data[j] > max)
                    max = data[j];
            }
            diff = max - min;
            if(diff < dMin)
                dMin = diff;
        }
        return dMin;
    }

    /**
     * 噪声位于第几数量级
     * @param data 一栏谱数据
     * @return 噪声所在的量级
     */
    public static int orderOfMagnitude(float[] data) {
        int length = data.length;
        int segment = 16;
        if(length < 256)
            segment = 8;
        // Half the peak-to-peak span is taken as amplitude, and the log is truncated toward zero.
        // A span of 300 gives 2, and a span of 0.05 gives -1. A span of 0 makes log10 return
        // -Infinity, which casts to Integer.MIN_VALUE.
        return (int)Math.log10(byMaxMinDifferent(data, segment)/2);
    }

    /**
     * 噪声所在范围
     * @param data 一栏谱数据
     * @param segment 段数
     * @return 噪声所在范围
     */
    public static int[] noiseRange(float[] data, int segment) throws IllegalArgumentException {
        return noiseRange2(data, segment);
    }

    /**
     * 噪声所在范围
     * @param data 一栏谱数据
     * @param segment 段数
     * @return 噪声所在范围
     */
    private static int[] noiseRange2(float[] data, int segment) throws IllegalArgumentException {
        int i, j, oneSegCount = data.length/ segment;
        float dMin = Float.MAX_VALUE, max, min, diff;
        int startIndex = 0, endIndex = 0;
        for(i = 0; i < segment; i++) {
            max = -Float.MAX_VALUE;
            min = Float.MAX_VALUE;
            for(j = i * oneSegCount; j < (i+1) * oneSegCount; ++j) {
                if(data[j] < min)
                    min = data[j];
                if(data[j] > max)
                    max = data[j];
            }
            diff = max - min;
            // The strict comparison keeps the earliest segment on ties. The range is inclusive:
            // segment 3 of 100-point pieces is [300, 399].
            if(diff < dMin) {
                dMin = diff;
                startIndex = i * oneSegCount;
                endIndex = (i+1) * oneSegCount - 1;
            }
        }
        return new int[]{startIndex, endIndex};
    }

    /**
     * 得到噪声的信息
     * @param data 一栏的谱数据
     * @return 噪声数组, 第0项存储噪声平均值, 第1项存储噪声振幅
     * @throws IllegalArgumentException 传入的参数长度小于8
     */
    public static float[] noiseInfo(float[] data) throws IllegalArgumentException {
        return noiseInfo2(data);
    }

    /**
     * 得到噪声的信息
     * @param data 一栏的谱数据
     * @return 噪声数组, 第0项存储噪声平均值, 第1项存储噪声振幅
     * @throws IllegalArgumentException 传入的参数长度小于8
     */
    private static float[] noiseInfo2(float[] data) throws IllegalArgumentException {
        if(data.length < 8)
            throw new IllegalArgumentException("data length can't be less than 8.");
        int i, start, fragment = 0;
        float maxSlope, minSlope, avgValue = Float.MAX_VALUE, oneAvg, slope, slopeHeight = Float.MAX_VALUE;
        // Window size grows with length. With at least 8 points there is always at least one
        // window.
        if(data.length < 16)
            fragment = 2;
        else if(data.length < 32)
            fragment = 4;
        else if(data.length < 128)
            fragment = 8;
        else
            fragment = 16;
        int fragmentStep = 2;
        // data[i+1] is read up to index start + fragment, so start + fragment must stay below the
        // length. Windows step by 2 and overlap.
        for(start = 0; start + fragment < data.length; start += fragmentStep) {
            maxSlope = -Float.MAX_VALUE;
            minSlope = Float.MAX_VALUE;
            oneAvg = 0.0f;
            for(i = start; i < start+fragment; i++) {
                slope = data[i+1] - data[i];
                if(slope > maxSlope)
                    maxSlope = slope;
                if(slope < minSlope)
                    minSlope = slope;
                oneAvg += data[i];//一组中的数据的平均值
            }//for
            // Amplitude is the smallest range of first differences in any window, not the range of
            // raw values.
            if(slopeHeight > (maxSlope-minSlope))//噪声振幅
                slopeHeight = maxSlope-minSlope;
            oneAvg /= fragment;
            // Keeps the window mean closest to zero, not the smallest mean.
            if(Math.abs(oneAvg) < Math.abs(avgValue))//噪声平均值
                avgValue = oneAvg;
        }
        return new float[]{avgValue, slopeHeight};
    }

    /**
     * 返回二维谱的噪声等级数组
     * @param inDatas 二维谱数据
     * @return 噪声等级数组
     * @throws IllegalArgumentException 数据不完整
     */
    public static float[] getNoiseLevel2D(float[][] inDatas) {
        return getNoiseLevel2D2(inDatas);
    }

    /**
     * 返回二维谱的噪声等级数组
     * @param inDatas 二维谱数据
     * @return 噪声等级数组
     * @throws IllegalArgumentException 数据不完整
     */
    private static float[] getNoiseLevel2D2(float[][] inDatas) {
        if (inDatas == null || inDatas.length < 1)
            throw new IllegalArgumentException("Lack of data.");
        // Each column across traces gets its own level, and every row must be at least as long as
        // row 0. The segment count follows pointNum, but each column holds traceNum values, so
        // fewer traces drop it to 8, and never more than traceNum.
        int traceNum = inDatas.length;
        int pointNum = inDatas[0].length;
        int segment = 32;
        if(pointNum <= 64 || traceNum < segment)
            segment = 8;
        segment = Math.min(segment, traceNum);
        float currCol[];
        float[] noiseLevelArray = new float[pointNum];
        for(int i = 0; i < pointNum; ++i) {
            currCol = new float[traceNum];
            for(int j = 0; j < traceNum; ++j) {
                currCol[j] = inDatas[j][i];
            }
            noiseLevelArray[i] = byMaxMinDifferent(currCol, segment);
        }
        return noiseLevelArray;
    }


    /**
     * 当前谱列的噪声电平的估计值
     * @param x 一列谱数据
     * @return 噪声电平
     */
    public static float noisedEstStd(float [] x) {
        return noisedEstStd2(x);
    }

    /**
     * 当前谱列的噪声电平的估计值
     *
     * @param x 一列谱数据
     * @return 噪声电平
     */
    private static float noisedEstStd2(float [] x) {
        int segnum = 32;
        int siz = x.length;
        // Integer division already floors. 1000 values give 31 per segment, and the last 8 are
        // unused. Needs at least 32 values.
        int ut = (int)Math.floor(siz / segnum);
        float[] tempNoise = new float[segnum];
        // One buffer is refilled for every segment.
        float[] segment = new float[ut];
        float minlev = 0;

        // 将数据分成segnum段, 循环计算每个分段的标准差
        for (int i = 0; i < segnum; i++) {
            for (int j = 0; j < ut; j++) {
                segment[j] = x[i * ut + j];
            }

            // 计算每个分段的标准差
            tempNoise[i] = StandardDiviation(segment);

            // 求取最小的标准差
            if (i == 0)
                minlev = tempNoise[i];
            else if (minlev > tempNoise[i])
                minlev = tempNoise[i];
        }
        return minlev;
    }

    /**
     * 计算均方差函数
     *
     * @param x 一列谱数据
     * @return 均方差
     */
    public static float StandardDiviation(float[] x) {
        return StandardDiviation2(x);
    }

    /**
     * 计算均方差函数
     *
     * @param x 一列谱数据
     * @return 均方差
     */
    private static float StandardDiviation2(float[] x) {
        int m = x.length;
        double sum = 0;
        for (int i = 0; i < m; i++) {
            sum += x[i];
        }
        double dAve = sum / m;
        double dVar = 0;
        for (int i = 0; i < m; i++) {
            dVar += (x[i] - dAve) * (x[i] - dAve);
        }
        // Population deviation (divides by m), computed in double, unlike the m - 1 in
        // byStdDeviation. For 1, 3 it gives 1.
        return (float)Math.sqrt(dVar / m);
    }
}
