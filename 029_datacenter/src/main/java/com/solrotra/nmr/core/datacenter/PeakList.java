/*
 * An NmrData node holding an ordered list of PeakData, named "peaks" by default. It converts the
 * whole list to a 7-column double matrix and back through PeakData's array form. It also filters
 * by spectrum index, and it sorts by first setting one compare flag on every peak.
 */
package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 封装峰的集合
 */
public class PeakList extends NmrData implements Serializable {
    public static final String DEFAULT_NAME = "peaks";
    private static final long serialVersionUID = 1L;
    /**
     * A plain ArrayList with no locking. setPeaks can replace it with the caller's own list, which
     * both then share. The methods other than getPeaksNum, getPeaksBySpecNo and
     * peakListToDoubleArray assume it is non-null.
     */
    private List<PeakData> peaks;

    public PeakList() {
        super(DEFAULT_NAME);
        peaks = new ArrayList<>();
    }

    public PeakList(String name) {
        super(name);
        peaks = new ArrayList<>();
    }


    public List<PeakData> getPeaks() {
        return peaks;
    }

    public void setPeaks(List<PeakData> peaks) {
        this.peaks = peaks;
    }

    /**
     * 将 PeakList 转换为 double[][]
     */
    public double[][] peakListToDoubleArray() {
        // Returns null rather than an empty matrix when there are no peaks.
        if (peaks == null || peaks.isEmpty()) {
            return null;
        }
        double[][] peakArray = new double[peaks.size()][7];
        for (int i = 0; i < peaks.size(); i++) {
            // Each preallocated row is replaced by the peak's own 7-element array.
            peakArray[i] = peaks.get(i).peakDataToDoubleArray();
        }
        return peakArray;
    }

    /**
     * 将 double[][] 转换为 peakList
     */
    public List<PeakData> doubleArrayToPeakList(double[][] peakArray) {
        // Builds a new list and leaves this.peaks untouched; null or empty input gives an empty
        // list. Rows with fewer than 6 values throw, since doubleArrayToPeakData requires at least
        // 6.
        List<PeakData> list = new ArrayList<PeakData>();
        if (peakArray != null && peakArray.length > 0) {
            for (double[] element : peakArray) {
                PeakData peak = new PeakData();
                list.add(peak.doubleArrayToPeakData(element));
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * 获取某一谱图PeakList
     *
     * @param specNo 第几列或参考列
     */
    public List<PeakData> getPeaksBySpecNo(int specNo) {
        // A new list, but it holds the same PeakData objects, so edits to them show in this list
        // too.
        List<PeakData> peaks = new ArrayList<>();
        if (this.peaks == null || this.peaks.size() <= 0) {
            return peaks;
        }
        for (PeakData peak : this.peaks) {
            if (peak.getSpecNo() == specNo) {
                peaks.add(peak);
            }
        }
        return peaks;
    }

    /**
     * 添加peak
     */
    public boolean addPeak(PeakData peak) {
        return peaks.add(peak);
    }

    /**
     * 移除对应的peak
     */
    public boolean removePeak(PeakData peak) {
        // PeakData does not override equals, so only the same object instance is removed.
        return peaks.remove(peak);
    }

    /**
     * 移除对应的peak
     */
    public void removePeak(int index) {
        peaks.remove(index);
    }

    /**
     * 清空PeakList
     */
    public void clean() {
        peaks.clear();
    }

    /**
     * 尖峰数目
     */
    public int getPeaksNum() {
        if (peaks == null) {
            return 0;
        } else {
            return this.peaks.size();
        }
    }

    public void sortPeaks(int sortFlag, boolean asc) {
        // Every peak gets the same flag because compareTo reads only the receiver's; the flags
        // stay set after sorting. Collections.sort is stable, so peaks that compare equal keep
        // their order.
        for (PeakData peak : peaks) {
            peak.setCompareFlag(sortFlag, asc);
        }
        Collections.sort(peaks);
    }

}
