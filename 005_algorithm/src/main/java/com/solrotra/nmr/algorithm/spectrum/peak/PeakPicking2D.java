/*
 * Finds peak positions in a 2D matrix of traces by points. The constructor computes the noise
 * levels once. The public getPeaks calls the private getPeaks, which builds a sign-filtered
 * magnitude matrix and scans it twice for thresholded local maxima. Each scan ranks its candidates
 * by summed neighbourhood volume and keeps at most maxPeakNum; the first scan only tunes the
 * volume window sizes, and the second records positions. The public method then keeps only peaks
 * inside an inclusive row and column range, returning a two-row array of row and column indices,
 * or null when nothing qualifies.
 */
package com.solrotra.nmr.algorithm.spectrum.peak;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.common.HeapSort;
import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.fid.linearprediction.MatrixHelper;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * 2D peak picking.
 *
 */
public class PeakPicking2D implements IPeakPicking2D{

    private float[][] inDatas = null;
    /**
     * Computed once in the constructor and read by getPeaks by column index j, so it needs at
     * least one entry per point of a trace.
     */
    private float[] noiseLevelArray = null;

    /**
     * Caps how many of the largest-volume candidates each scan keeps.
     */
    private final int maxPeakNum = 500; // maximum number of peak searched

    /**
     * Rejects null or zero-trace input; the first trace's length is later taken as the point count
     * for every trace.
     */
    public PeakPicking2D(float[][] inDatas) {
        if(inDatas == null || inDatas.length < 1){
            throw new IllegalArgumentException("Lack of data.");
        }
        this.inDatas = inDatas;
        noiseLevelArray = NoiseLevel.getNoiseLevel2D(inDatas);
    }

    private int[][] getPeaks(float noiseFactor, float absThreshold, PeakFlag flag){

        // 打印参数信息
        NmrAlgorithmLog.getLogger4j().info("Threshold: " + absThreshold);
        NmrAlgorithmLog.getLogger4j().info("Max noise level: " + AlgorithmUtils.max(noiseLevelArray));
        NmrAlgorithmLog.getLogger4j().info("Noise factor: " + noiseFactor);
        float[] newNoiseLevel = new float[noiseLevelArray.length];
        for(int i = 0; i < noiseLevelArray.length; i++){
            // Per-column threshold is the larger magnitude of the fixed threshold and the scaled
            // noise, e.g. absThreshold -5, noise 2, factor 3 gives max(5, 6) = 6.
            newNoiseLevel[i] = Math.max(Math.abs(absThreshold), Math.abs(noiseLevelArray[i] * noiseFactor));
        }
        int traceNum = inDatas.length;
        int pointNum = inDatas[0].length;

        // 峰尖搜索参数设置
        // 第一步计算最大体积-----------------------------------------------------------------------------------
        RealMatrix vData = MatrixUtils.createRealMatrix(traceNum, pointNum);
        for(int i = 0; i < traceNum; i++){
            for(int j = 0; j < pointNum; j++){
                // POSITIVE zeroes negative points and NEGATIVE zeroes positive ones; every other
                // point keeps its magnitude, so vData is non-negative and negative peaks are found
                // as maxima of their absolute values.
                if(flag == PeakFlag.POSITIVE && inDatas[i][j] < 0){
                    vData.setEntry(i, j, 0);
                }
                else if(flag == PeakFlag.NEGATIVE && inDatas[i][j] > 0){
                    vData.setEntry(i, j, 0);
                }
                else {
                    vData.setEntry(i, j, Math.abs(inDatas[i][j]));
                }
            }
        }
        // 寻峰参数
        int locMaxWin = 2;
        // xWin and yWin are half-widths of the volume window, 3x3 in the first scan, and are
        // overwritten from the first scan's statistics before the second.
        int xWin = 1;
        int yWin = 1;
        // 搜索到的峰的个数
        int countPeak = 0;
        // 坐标灵敏度
        List<Double> rDifft1 = new CopyOnWriteArrayList<>();
        List<Double> rDifft2 = new CopyOnWriteArrayList<>();
        // 峰体积
        List<Double> volumn = new CopyOnWriteArrayList<>();
        for(int i = 0; i < traceNum; i++){
            for(int j = 0; j < pointNum; j++){
                // 低于噪声界限的点跳过
                if(vData.getEntry(i, j) < newNoiseLevel[j]){
                    continue;
                }

                // otherwise: 在每个峰周围取一个窗口，矩阵是从0起始计数的，为了不越界
                int ind1_start = Math.max(0, i - locMaxWin); // 取左右的，index大的话索引窗口大
                int ind1_end = Math.min(i + locMaxWin, traceNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                int ind2_start = Math.max(0, j - locMaxWin); // 取左右的，index大的话索引窗口大
                int ind2_end = Math.min(j + locMaxWin, pointNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                // Clipped window of half-width locMaxWin (5x5 when fully inside the matrix) used
                // to test whether the point is a local maximum.
                RealMatrix regionMax = vData.getSubMatrix(ind1_start, ind1_end, ind2_start, ind2_end);

                // 计算峰周围体积
                int ind4_start = Math.max(0, i - xWin); // 取左右的，index大的话索引窗口大
                int ind4_end = Math.min(i + xWin, traceNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                int ind5_start = Math.max(0, j - yWin); // 取左右的，index大的话索引窗口大
                int ind5_end = Math.min(j + yWin, pointNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                RealMatrix regionVol = vData.getSubMatrix(ind4_start, ind4_end, ind5_start, ind5_end);

                RealMatrix T1 = MatrixHelper.compareWithReal(regionMax, vData.getEntry(i, j));
                // A point is a candidate only when the matrix that MatrixHelper.compareWithReal
                // returns for the window and the point's value sums to within 1e-6 of zero.
                if(Math.abs(MatrixHelper.sumAllElements(T1)) < 1e-6){
                    // 边缘点和边角上的点不搜索
                    if((Math.min(i + locMaxWin, traceNum - 1) - Math.max(0, i - locMaxWin) != 2 * (locMaxWin)) ||
                            (Math.min(j + locMaxWin, pointNum - 1) - Math.max(0, j - locMaxWin) != 2 * (locMaxWin))){
                        // Drops candidates whose 5x5 window was clipped, that is, whose span is
                        // not 4 on both axes. Points within two rows or columns of any border are
                        // never peaks, and this also keeps the i - 1 and j - 1 reads below in
                        // range.
                        continue;
                    }
                    // One-step drops toward the previous row and the previous column; the first
                    // scan averages them to size the volume window.
                    double vDataij = vData.getEntry(i, j);
                    double vDatai1j = vData.getEntry(i - 1, j);
                    double vDataij1 = vData.getEntry(i, j - 1);
                    rDifft1.add(vDataij - vDatai1j);
                    rDifft2.add(vDataij - vDataij1);
                    // Volume is the sum of the clipped volume window around the candidate.
                    double peakVolumn = MatrixHelper.sumAllElements(regionVol);
                    volumn.add(peakVolumn);
                    countPeak++;
                }
            }
        }

        // 如果搜索到的峰的个数为0，退出
        if(countPeak == 0){
            NmrAlgorithmLog.getLogger4j().info("The number of peaks is zero in first round.");
            return null;
        }
        // 提取体积最大的峰
        int tempLength = Math.min(maxPeakNum, volumn.size());
        double[] volumnArray = listToArray(volumn);
        // HeapSort.dataIndex is a static field, so it is read right after this sort. The loop
        // below takes its last tempLength entries as positions into the candidate lists.
        HeapSort.heapSortWithNum(volumnArray, tempLength);
        int[] dataIndex = HeapSort.dataIndex;
        // 第一轮
        float temp1[] = new float[tempLength];
        float temp2[] = new float[tempLength];
        for(int i = 0; i < tempLength; i++){
            // Offset countPeak - tempLength selects the tail of dataIndex, e.g. 800 candidates
            // with tempLength 500 reads entries 300 to 799.
            int originalIndex = dataIndex[countPeak - tempLength + i];
            temp1[i] = rDifft1.get(originalIndex).floatValue();
            temp2[i] = rDifft2.get(originalIndex).floatValue();
        }
        float xMean = AlgorithmUtils.average(temp1);
        float yMean = AlgorithmUtils.average(temp2);
        float maxMean = Math.max(xMean, yMean);
        // The axis with the smaller average drop gets the wider window, e.g. xMean 4 and yMean 2
        // give maxMean 4, xWin = round(4/4) = 1 and yWin = round(4/2) = 2. Each is capped to one
        // less than the matrix size on its axis.
        xWin = Math.min(Math.round(maxMean / xMean), traceNum - 1);
        yWin = Math.min(Math.round(maxMean / yMean), pointNum - 1);

        // 第二轮，采用上一步的搜索窗口为搜索参数-------------------------------------------------------------------
        // 坐标灵敏度
        rDifft1 = new CopyOnWriteArrayList<>();
        rDifft2 = new CopyOnWriteArrayList<>();
        // 峰体积
        volumn = new CopyOnWriteArrayList<>();
        // 搜索到的峰索引
        List<Integer> peakIndex1 = new CopyOnWriteArrayList<>();
        List<Integer> peakIndex2 = new CopyOnWriteArrayList<>();
        // The second scan repeats the same tests with the tuned volume window and also records
        // each candidate's row and column, so volumes and positions share list indices.
        countPeak = 0;

        for(int i = 0; i < traceNum; i++){
            for(int j = 0; j < pointNum; j++){
                // 低于噪声界限的点跳过
                if(vData.getEntry(i, j) < newNoiseLevel[j]){
                    continue;
                }

                // otherwise: 在每个峰周围取一个窗口，矩阵是从0起始计数的，为了不越界
                int ind1_start = Math.max(0, i - locMaxWin); // 取左右的，index大的话索引窗口大
                int ind1_end = Math.min(i + locMaxWin, traceNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                int ind2_start = Math.max(0, j - locMaxWin); // 取左右的，index大的话索引窗口大
                int ind2_end = Math.min(j + locMaxWin, pointNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                RealMatrix regionMax = vData.getSubMatrix(ind1_start, ind1_end, ind2_start, ind2_end);

                // 计算峰周围体积
                int ind4_start = Math.max(0, i - xWin); // 取左右的，index大的话索引窗口大
                int ind4_end = Math.min(i + xWin, traceNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                int ind5_start = Math.max(0, j - yWin); // 取左右的，index大的话索引窗口大
                int ind5_end = Math.min(j + yWin, pointNum - 1); // 缩小搜索窗口范围到最大矩阵的大小
                RealMatrix regionVol = vData.getSubMatrix(ind4_start, ind4_end, ind5_start, ind5_end);

                RealMatrix T1 = MatrixHelper.compareWithReal(regionMax, vData.getEntry(i, j));
                if(Math.abs(MatrixHelper.sumAllElements(T1)) < 1e-6){

                    // 边缘点和边角上的点不搜索
                    if((Math.min(i + locMaxWin, traceNum - 1) - Math.max(0, i - locMaxWin) != 2 * (locMaxWin)) ||
                            (Math.min(j + locMaxWin, pointNum - 1) - Math.max(0, j - locMaxWin) != 2 * (locMaxWin))){
                        continue;
                    }
                    double vDataij = vData.getEntry(i, j);
                    double vDatai1j = vData.getEntry(i - 1, j);
                    double vDataij1 = vData.getEntry(i, j - 1);
                    rDifft1.add(vDataij - vDatai1j);
                    rDifft2.add(vDataij - vDataij1);
                    double peakVolumn = MatrixHelper.sumAllElements(regionVol);
                    volumn.add(peakVolumn);
                    peakIndex1.add(i);
                    peakIndex2.add(j);
                    countPeak++;
                }
            }
        }
        // 如果搜索到的峰的个数为0，退出
        if(countPeak == 0){
            NmrAlgorithmLog.getLogger4j().info("The number of peaks is zero in second round.");
            return null;
        }
        // 提取体积最大的峰
        int peakNum = Math.min(maxPeakNum, volumn.size());
        double[] volumnArray2 = listToArray(volumn);
        HeapSort.heapSortWithNum(volumnArray2, peakNum);
        dataIndex = HeapSort.dataIndex;
        NmrAlgorithmLog.getLogger4j().info("Total peak number: " + peakNum);
        int [][] peakIndex;
        peakIndex = new int[2][peakNum];
        for(int i = 0; i < peakNum; i++){
            int originalIndex = dataIndex[countPeak - peakNum + i];
            peakIndex[0][i] = peakIndex1.get(originalIndex);
            peakIndex[1][i] = peakIndex2.get(originalIndex);
        }
        return peakIndex;
    }

    /**
     * 2D peak picking.
     * @param noiseFactor
     * @param absThreshold
     * @param flag
     * @param startRow
     * @param endRow
     * @param startCol
     * @param endCol
     * @return
     */
    public int[][] getPeaks(float noiseFactor, float absThreshold, PeakFlag flag,
                               int startRow, int endRow, int startCol, int endCol){

        // Runs the full two-scan search over the whole matrix, then filters; the range does not
        // narrow the search itself, so window tests near the range edges still see data outside
        // it.
        int[][] peakIndex = getPeaks(noiseFactor, absThreshold, flag);
        // Null from either scan, or an empty result, is logged as a failure and passed on as null.
        if(peakIndex == null || peakIndex[0].length == 0){
            NmrAlgorithmLog.getLogger4j().error("Peak picking failed!");
            return null;
        }

        List<Integer> peakRow = new CopyOnWriteArrayList<>();
        List<Integer> peakCol = new CopyOnWriteArrayList<>();
        int peakNum = peakIndex[0].length;
        for(int i = 0; i < peakNum; i++){
            int rowIndex = peakIndex[0][i];
            int colIndex = peakIndex[1][i];
            // Bounds are inclusive on both ends, e.g. startRow 10 and endRow 20 keep rows 10
            // through 20.
            if(rowIndex >= startRow && rowIndex <= endRow && colIndex >= startCol && colIndex <= endCol){

                peakRow.add(rowIndex);
                peakCol.add(colIndex);
            }
        }

        // The two lists grow together, so they are either both empty or the same size; an empty
        // region returns null rather than an empty array.
        if(peakRow.size() == 0 || peakCol.size() == 0 ||peakRow.size() != peakCol.size()){

            NmrAlgorithmLog.getLogger4j().info("No peaks in current region!");
            return null;
        }
        else{
            int peakNumOut = peakRow.size();
            int [][] peakIndexOut = new int[2][peakNumOut];
            // Output keeps the order of the volume ranking, restricted to peaks in the region.
            for(int i = 0; i < peakNumOut; i++) {
                peakIndexOut[0][i] = peakRow.get(i);
                peakIndexOut[1][i] = peakCol.get(i);
            }

            NmrAlgorithmLog.getLogger4j().info("Peaks in current rigion: " + peakNumOut);

            return peakIndexOut;
        }

    }

    /**
     * Unboxes a list into a double array and throws on a null or empty list; getPeaks calls it
     * only after checking that countPeak, which equals the list size, is non-zero.
     */
    private static double[] listToArray(List<Double> listData){

        if(listData == null || listData.size() == 0){
            throw new IllegalArgumentException("Input list is invalid");
        }
        double[] out = new double[listData.size()];
        for(int i = 0; i < listData.size(); i++){
            out[i] = listData.get(i);
        }

        return out;

    }
}
