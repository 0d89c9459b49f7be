/*
 * Aligns a set of 1D spectra with the icoshift routine and moves peak indices between original and
 * aligned positions. Spectra arrive as DiagContainer or DiagData lists and are packed into a
 * points-by-spectra matrix. The first spectrum's getFrqb() and getStride() turn the fixed 18 Hz
 * spacing into a point count. getDividedRange picks peaks on the row mean of that matrix and cuts
 * the axis into windows between well-separated maxima, and icoShift runs the alignment. The peak
 * conversion methods need both results: window row i is paired with row i of getIndicators_4(),
 * and column diagNum of that row is the offset applied to indices in that window.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift;

import com.solrotra.nmr.analysis.exponentialfitting.model.PeakForMultiplet;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Icoshift2.icoshift_2;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others.Functions;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @FileName IcoShiftUtil.java
 * @Description 工具类，实现对一维谱的整理，按峰对齐，对齐方法icoShift
 */
public class IcoShiftUtil {
    // 距离峰位置的间距大小(Hz)
    private static final float peakDistanceHz = 18f;
    /**
     * Noise multiplier: picked points must exceed three times the noise estimate, and the same
     * value is handed to icoshift2 next to the window spacing.
     */
    private static final int noiseTimes = 3;

    /**
     * Divides 18 by getFrqb(), then by getStride(), truncates, and raises anything below 20 to 20.
     * For example, frqb 600 and stride 0.0025 give 0.03 / 0.0025 ≈ 12, which becomes 20. Only a
     * null input yields -1, so the callers' "<= 0" checks catch only that case.
     */
    private static int convertHzToIndex(DiagData dd) {
        if (dd == null) {
            return -1;
        }
        float ppm = peakDistanceHz / dd.getFrqb();
        int index = (int) (ppm / dd.getStride());
        if (index < 20) {
            index = 20;
        }
        return index;
    }

    /**
     * Builds a matrix with one row per data point and one column per spectrum. It returns null and
     * logs an error when the list is empty, when any entry or its real or imaginary array is null,
     * or when any getDataSize() differs from the first spectrum's.
     */
    private static double[][] convertDiagDataListTo2DArray(List<DiagData> ddList) {
        if (ddList == null || ddList.isEmpty()) {
            return null;
        }
        int cols = ddList.size();
        DiagData first = ddList.get(0);
        if (first == null || first.getTrace() == null || 
            first.getTrace().getRealData() == null || first.getTrace().getImagData() == null) {
            NmrDPLog.proLogger().error("DiagData对象无效或specData为空");
            return null;
        }
        int rows = first.getDataSize();
        double[][] result = new double[rows][cols];
        for (int c = 0; c < cols; c++) {
            DiagData dd = ddList.get(c);
            if (dd == null || dd.getTrace() == null || dd.getTrace().getRealData() == null
                    || dd.getTrace().getImagData() == null) {
                NmrDPLog.proLogger().error("DiagData对象无效或specData为空");
                return null;
            }
            if (dd.getDataSize() != rows) {
                NmrDPLog.proLogger().error("阵列谱图中出现谱图的specData长度不一致");
                return null;
            }
            // Each spectrum contributes its real or its imaginary array according to its own
            // isReal() flag. Both arrays must still be non-null to pass the check above.
            float[] specData = dd.isReal() ? dd.getTrace().getRealData()
                    : dd.getTrace().getImagData();
            for (int r = 0; r < rows; r++) {
                result[r][c] = specData[r];
            }
        }
        return result;
    }

    /**
     * Same packing as convertDiagDataListTo2DArray, but each spectrum is first taken from the
     * container's DiagData1D property.
     */
    private static double[][] convertDiagContainerListTo2DArray(List<DiagContainer> dcList) {
        if (dcList == null || dcList.isEmpty()) {
            return null;
        }
        List<DiagData> ddList = new ArrayList<>();
        for (DiagContainer dc : dcList) {
            DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
            ddList.add(dd);
        }
        
        int cols = ddList.size();
        DiagData first = ddList.get(0);
        if (first == null || first.getTrace() == null || 
            first.getTrace().getRealData() == null || first.getTrace().getImagData() == null) {
            NmrDPLog.proLogger().error("DiagData对象无效或specData为空");
            return null;
        }
        int rows = first.getDataSize();
        double[][] result = new double[rows][cols];
        for (int c = 0; c < cols; c++) {
            DiagData dd = ddList.get(c);
            if (dd == null || dd.getTrace() == null || dd.getTrace().getRealData() == null
                    || dd.getTrace().getImagData() == null) {
                NmrDPLog.proLogger().error("DiagData对象无效或specData为空");
                return null;
            }
            if (dd.getDataSize() != rows) {
                NmrDPLog.proLogger().error("阵列谱图中出现谱图的specData长度不一致");
                return null;
            }
            float[] specData = dd.isReal() ? dd.getTrace().getRealData()
                    : dd.getTrace().getImagData();
            for (int r = 0; r < rows; r++) {
                result[r][c] = specData[r];
            }
        }
        return result;
    }

    /**
     * Returns the icoshift_2 instance after icoshift2 has run on it, or null when packing fails.
     * Callers read the aligned data and per-window offsets from it later.
     */
    public static icoshift_2 icoShift(List<DiagContainer> dcList) {
        double[][] specData = convertDiagContainerListTo2DArray(dcList);
        if (specData == null) {
            return null;
        }
        icoshift_2 result = new icoshift_2();
        // The list is known to be non-empty here, because the conversion above returned a matrix.
        DiagData dd = (DiagData) dcList.get(0).getProperty(DPElementType.DiagData1D);
        int peakDistanceIndex = convertHzToIndex(dd);
        if (peakDistanceIndex <= 0) {
            return null;
        }
        // The first array and the integer argument are fixed options. The last array carries the
        // window spacing in points and the noise multiplier.
        result.icoshift2(new int[]{Integer.parseInt("4"), Integer.parseInt("0"), 1},
                specData, Integer.parseInt("1"),new int[]{peakDistanceIndex, noiseTimes});
        return result;
    }

    /**
     * Same as icoShift, but starts from DiagData objects directly.
     */
    public static icoshift_2 icoShiftByDiagDataList(List<DiagData> ddList) {
        double[][] specData = convertDiagDataListTo2DArray(ddList);
        if (specData == null) {
            return null;
        }
        icoshift_2 result = new icoshift_2();
        DiagData dd = ddList.get(0);
        int peakDistanceIndex = convertHzToIndex(dd);
        if (peakDistanceIndex <= 0) {
            return null;
        }
        result.icoshift2(new int[]{Integer.parseInt("4"), Integer.parseInt("0"), 1},
                specData, Integer.parseInt("1"),new int[]{peakDistanceIndex, noiseTimes});
        return result;
    }

    // 将峰的index按所在区间的对齐偏移量进行转换
    public static int[] convertPeakIndexToIcoShift(icoshift_2 icoShift, double[][] dividedRange, List<Peak> peakList, int diagNum) {
        // Sorts the caller's list in place, so the returned array follows sorted peak order. Each
        // index gets the offset of the first half-open window [start, end) that contains it. For
        // example, with window [100, 200) and offset -3, index 150 becomes 147. Indices outside
        // every window are returned unchanged.
        if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || dividedRange == null || peakList == null || peakList.isEmpty() || diagNum < 0) {
            return null;
        }
        Collections.sort(peakList);
        int[] peakIndex = peakList.stream().mapToInt(p -> p.getIndex()).toArray();
        int[][] indicator = icoShift.getIndicators_4();
        for (int j = 0; j < peakIndex.length; j++) {
            for (int i = 0; i < dividedRange.length; i++) {
                if (peakIndex[j] >= dividedRange[i][0] && peakIndex[j] < dividedRange[i][1]) {
                    peakIndex[j] += indicator[i][diagNum];
                    break;
                }
            }
        }
        return peakIndex;
    }

    /**
     * Same mapping as convertPeakIndexToIcoShift, but it writes the shifted index back into each
     * PeakForMultiplet. It returns the same list it was given, now sorted.
     */
    public static List<PeakForMultiplet> convertPeakIndexForMultipletToIcoShift(icoshift_2 icoShift, double[][] dividedRange, List<PeakForMultiplet> peakList, int diagNum) {
        if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || dividedRange == null || peakList == null || peakList.isEmpty() || diagNum < 0) {
            return null;
        }
        Collections.sort(peakList);
        int[][] indicator = icoShift.getIndicators_4();
        for (int j = 0; j < peakList.size(); j++) {
            for (int i = 0; i < dividedRange.length; i++) {
                if (peakList.get(j).getIndex() >= dividedRange[i][0] && peakList.get(j).getIndex() < dividedRange[i][1]) {
                    int indexIcoShift = peakList.get(j).getIndex() + indicator[i][diagNum];
                    peakList.get(j).setIndex(indexIcoShift);
                    break;
                }
            }
        }
        return peakList;
    }

    /**
     * Reverses the peak mapping by subtracting the window offset. For example, 147 in window [100,
     * 200) with offset -3 gives 150. It returns -1 for null data, a negative diagNum, or an index
     * outside the aligned data's length.
     */
    public static int convertIcoShiftToPeakIndex(icoshift_2 icoShift, double[][] dividedRange, int peakIndexIco, int diagNum) {
        if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || dividedRange == null || diagNum < 0
                || peakIndexIco < 0 || peakIndexIco >= icoShift.getCdata().length) {
            return -1;
        }
        int[][] indicator = icoShift.getIndicators_4();
        for (int i = 0; i < dividedRange.length; i++) {
            // The window is chosen using the aligned index, not the original one.
            if (peakIndexIco >= dividedRange[i][0] && peakIndexIco < dividedRange[i][1]) {
                peakIndexIco -= indicator[i][diagNum];
                break;
            }
        }
        return peakIndexIco;
    }

    // 获取动态窗口集合
    // 输出结果的各行是按位置顺序排列
    // 结果2列，[i]=[区间起始位置，区间结束位置]
    public static double[][] getDividedRange(List<DiagContainer> dcList) {
        // Returns windows as [start, end] rows in ascending position order. It returns null when
        // packing fails, and an empty n-by-2 array when no point clears the noise threshold.
        double[][] specData = convertDiagContainerListTo2DArray(dcList);
        if (specData == null) {
            return null;
        }
        DiagData dd = (DiagData) dcList.get(0).getProperty(DPElementType.DiagData1D);
        int peakDistanceIndex = convertHzToIndex(dd);
        if (peakDistanceIndex <= 0) {
            return null;
        }
        int rows = specData.length;
        // Each noise segment is one sixteenth of the points. For example, 16384 points give
        // segments [0, 1024) and [1024, 2048) of the first spectrum.
        int segSize = (int) Math.round(rows / 16.0);
        // 区间1：0~segSize
        double[] seg1 = new double[segSize];
        for (int r = 0; r < segSize; r++) {
            seg1[r] = specData[r][0];
        }
        // 区间2：segSize~2*segSize
        double[] seg2 = new double[segSize];
        for (int r = segSize, i = 0; r < 2 * segSize; r++, i++) {
            seg2[i] = specData[r][0];
        }
        // Takes the smaller standard deviation of the two leading segments, so a segment that
        // contains signal does not inflate the noise estimate.
        double noise = Math.min(Functions.getVectorStd(seg1), Functions.getVectorStd(seg2));
        // 峰检测
        double[][] peak = peakPick(Functions.getRowMean(specData), noiseTimes * noise);
        if (peak.length == 0) {
            return new double[0][2];
        }
        // 边缘峰扩边，避免丢峰
        if (peak[0][0] - 10 > 0) {
            peak[0][0] = peak[0][0] - 10;
        }
        // The last point is pushed 10 points outward only while it stays inside the data. The
        // first point is moved 10 points inward only while it stays above 0.
        if (peak[(peak.length - 1)][0] + 10 < rows) {
            peak[(peak.length - 1)][0] = peak[(peak.length - 1)][0] + 10;
        }
        // 创建用于存放窗口范围的矩阵
        double[][] inter2 = new double[peak.length][2];
        // acm counts closed windows. wz holds the position of the last maximum seen, and stays 0
        // until one is seen.
        int acm = 0;
        int wz = 0;
        // Example with spacing 20 and picked points 90(type 1), 120(max), 130(max), 170(max),
        // 210(type 1), after widening. At 120, no maximum has been seen yet. At 130, the gap of 10
        // is below 20. At 170, the gap of 40 closes [90, 150]. The trailing 210 closes [150, 210].
        for (int k = 0; k < peak.length; k++) {
            if (peak[k][2] == 2) {// 判断峰类型为波峰
                if (wz > 0 && peak[k][0] - wz >= peakDistanceIndex) { //两峰间距不小于peakDistanceIndex
                    acm++;
                    if (acm - 1 == 0) {
                        inter2[acm - 1][0] = peak[0][0];
                    } else {
                        inter2[acm - 1][0] = inter2[acm - 2][1];
                    }
                    // The window ends halfway between the two maxima, rounded. The next window
                    // starts exactly at this value, so consecutive windows share the boundary.
                    inter2[acm - 1][1] = Math.round((peak[k][0] + wz) * 0.5);
                }
                wz = (int) peak[k][0];
            } else {
                // A trailing non-maximum closes a final window at its position. This continues
                // from the previous window, or starts at the first picked point if none is closed.
                if (k == peak.length - 1) {
                    acm++;
                    inter2[acm - 1][0] = acm > 1 ? inter2[acm - 2][1] : peak[0][0];
                    inter2[acm - 1][1] = peak[peak.length - 1][0];
                }
            }
        }
        // Trims the oversized buffer to the acm filled rows. Row arrays are copied by reference.
        double[][] inter2New = new double[acm][inter2[0].length];
        System.arraycopy(inter2, 0, inter2New, 0, acm);
        return inter2New;
    }

    /**
     * Same windowing as getDividedRange, computed from DiagData objects directly.
     */
    public static double[][] getDividedRangeByDiagDataList(List<DiagData> ddList) {
        double[][] specData = convertDiagDataListTo2DArray(ddList);
        if (specData == null) {
            return null;
        }
        DiagData dd = ddList.get(0);
        int peakDistanceIndex = convertHzToIndex(dd);
        if (peakDistanceIndex <= 0) {
            return null;
        }
        int rows = specData.length;
        int segSize = (int) Math.round(rows / 16.0);
        // 区间1：0~segSize
        double[] seg1 = new double[segSize];
        for (int r = 0; r < segSize; r++) {
            seg1[r] = specData[r][0];
        }
        // 区间2：segSize~2*segSize
        double[] seg2 = new double[segSize];
        for (int r = segSize, i = 0; r < 2 * segSize; r++, i++) {
            seg2[i] = specData[r][0];
        }
        double noise = Math.min(Functions.getVectorStd(seg1), Functions.getVectorStd(seg2));
        // 峰检测
        double[][] peak = peakPick(Functions.getRowMean(specData), noiseTimes * noise);
        if (peak.length == 0) {
            return new double[0][2];
        }
        // 边缘峰扩边，避免丢峰
        if (peak[0][0] - 10 > 0) {
            peak[0][0] = peak[0][0] - 10;
        }
        if (peak[(peak.length - 1)][0] + 10 < rows) {
            peak[(peak.length - 1)][0] = peak[(peak.length - 1)][0] + 10;
        }
        // 创建用于存放窗口范围的矩阵
        double[][] inter2 = new double[peak.length][2];
        int acm = 0;
        int wz = 0;
        for (int k = 0; k < peak.length; k++) {
            if (peak[k][2] == 2) {// 判断峰类型为波峰
                if (wz > 0 && peak[k][0] - wz >= peakDistanceIndex) { //两峰间距不小于peakDistanceIndex
                    acm++;
                    if (acm - 1 == 0) {
                        inter2[acm - 1][0] = peak[0][0];
                    } else {
                        inter2[acm - 1][0] = inter2[acm - 2][1];
                    }
                    inter2[acm - 1][1] = Math.round((peak[k][0] + wz) * 0.5);
                }
                wz = (int) peak[k][0];
            } else {
                if (k == peak.length - 1) {
                    acm++;
                    inter2[acm - 1][0] = acm > 1 ? inter2[acm - 2][1] : peak[0][0];
                    inter2[acm - 1][1] = peak[peak.length - 1][0];
                }
            }
        }
        double[][] inter2New = new double[acm][inter2[0].length];
        System.arraycopy(inter2, 0, inter2New, 0, acm);
        return inter2New;
    }

    // 峰检测
    private static double[][] peakPick(double[] x, double nol) {
        // Returns rows of [position, value, type], where type 2 is a maximum and type 1 is a
        // boundary point. Only points above nol are kept. Input shorter than 100 points yields an
        // empty result.
        int siz = x.length;
        int acm = 0;
        int lv = 1;
        double[][] plOld = new double[siz][3];
        // Skips the first 49 and the last 50 points, so the i-1 and i+1 reads below always stay
        // inside the array.
        for (int i = 49; i < siz - 50; i++) {
            if (x[i] > lv * nol) {
                // A maximum must be strictly higher than one neighbour and not lower than the
                // other. This lets a flat two-point top register only once.
                if ((x[i] > x[i - 1] && x[i] >= x[i + 1]) || (x[i] >= x[i - 1] && x[i] > x[i + 1])) {
                    plOld[acm][0] = i;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 2;
                    acm++;
                } else if (((x[i] < x[i - 1]) && (x[i] <= x[i + 1])) || (x[i] <= x[i - 1]) && (x[i] < x[i + 1]) ||
                        (((x[i] < x[i + 1]) && (x[i - 1] <= lv * nol))) ||
                        ((x[i] <= x[i - 1]) && (x[i + 1] < (lv * nol)))) {
                    // Type 1 covers local minima above the threshold, and also points where the
                    // signal rises from a neighbour at or below the threshold or falls to one
                    // below it. These are the edges of a peak.
                    plOld[acm][0] = i;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 1;
                    acm++;
                }
            }
        }
        // Trims the buffer, which was sized for every point, down to the acm rows actually found.
        double[][] pl = new double[acm][3];
        for (int i = 0; i < acm; i++) {
            pl[i] = plOld[i];
        }
        return pl;
    }
}
