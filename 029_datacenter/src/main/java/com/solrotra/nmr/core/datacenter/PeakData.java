package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * One detected peak: spectrum index, peak index, one or two ppm positions, intensity, reference
 * value and ratio. It converts to and from a fixed 7-slot double array used by PeakList. Its
 * ordering is set per instance by setCompareFlag, so every element of a collection must get the
 * same flag before sorting, as PeakList.sortPeaks does.
 */
public class PeakData implements Serializable, Comparable<PeakData> {
    private static final long serialVersionUID = 1L;
    /**
     * 峰所属的谱图索引
     */
    private int specNo;
    /**
     * 峰索引
     */
    private int peakNo;
    /**
     * 峰所在 X 轴值: ppm
     */
    private float ppmValue;
    /**
     * 峰所在 X 轴值 1: ppm （该值不为默认初始值时有效）
     */
    private float ppmValue1 = -Float.MAX_VALUE;
    /**
     * 峰所在 Y 轴值
     */
    private double absValue;
    /**
     * 含归一参考值
     */
    private float refValue;
    /**
     * 当前谱图与参考谱图近邻峰强度比值
     */
    private float ratio = 0;
    /**
     * compareTo reads only the receiver's flag and direction, never the other peak's.
     */
    private int sortFlag = 0; // 比较标志 1是按specNo和peakNo排序，其余按absValue排序
    /**
     * false means descending: larger absValue, or larger specNo and peakNo, comes first.
     */
    private boolean asc = false;

    public PeakData() {
    }

    public PeakData(int specNo, int peakNo, float position, double absValue) {
        this.specNo = specNo;
        this.peakNo = peakNo;
        this.ppmValue = position;
        this.absValue = absValue;
    }

    /**
     * The only constructor that sets ppmValue1. The others leave the -Float.MAX_VALUE sentinel,
     * which toString treats as having no second position.
     */
    public PeakData(int specNo, int peakNo, float position, float position1, double absValue) {
        this(specNo, peakNo, position, absValue);
        this.ppmValue1 = position1;
    }

    public int getSpecNo() {
        return specNo;
    }

    public void setSpecNo(int specNo) {
        this.specNo = specNo;
    }

    public int getPeakNo() {
        return peakNo;
    }

    public void setPeakNo(int peakNo) {
        this.peakNo = peakNo;
    }

    public float getPpmValue() {
        return ppmValue;
    }

    public float getPpmValue1() {
        return ppmValue1;
    }

    public void setPpmValue(float position) {
        this.ppmValue = position;
    }

    public void setPpmValue1(float position1) {
        this.ppmValue1 = position1;
    }

    public double getAbsValue() {
        return absValue;
    }

    public void setAbsValue(double absValue) {
        this.absValue = absValue;
    }

    public float getRefValue() {
        return refValue;
    }

    public void setRefValue(float refValue) {
        this.refValue = refValue;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * 将PeakData 转换为 double[] 默认格式为： {specNo,peakNo,ppmValue,absValue,refValue,ratio,ppmValue1} 共7个值
     */
    public double[] peakDataToDoubleArray() {
        // Float and int fields are widened to double, so a round trip through
        // doubleArrayToPeakData restores them exactly.
        double[] peak = new double[7];
        peak[0] = this.getSpecNo();
        peak[1] = this.getPeakNo();
        peak[2] = this.getPpmValue();
        peak[3] = this.getAbsValue();
        peak[4] = this.getRefValue();
        peak[5] = this.getRatio();
        peak[6] = this.getPpmValue1();
        return peak;
    }

    /**
     * 将一个double[] 转换为PeakData 数组顺序同 peakDataToDoubleArray
     */
    public PeakData doubleArrayToPeakData(double[] doubleArray) {
        // Ignores this instance's fields and builds a new peak. A null array gives a peak with all
        // defaults, with ppmValue1 still at the sentinel.
        PeakData peak = new PeakData();
        if (doubleArray != null) {
            // Needs at least 6 elements; fewer throws ArrayIndexOutOfBoundsException. The int
            // casts truncate toward zero, so 2.9 becomes 2.
            peak.setSpecNo((int) doubleArray[0]);
            peak.setPeakNo((int) doubleArray[1]);
            peak.setPpmValue((float) doubleArray[2]);
            peak.setAbsValue(doubleArray[3]);
            peak.setRefValue((float) doubleArray[4]);
            peak.setRatio((float) doubleArray[5]);
            // Only an array of exactly 7 elements sets ppmValue1; 6 elements, or 8 or more, leave
            // the sentinel.
            if (doubleArray.length == 7) {
                peak.setPpmValue1((float) doubleArray[6]);
            }
        }
        return peak;
    }

    @Override
    public String toString() {
        // The ratio is printed as a percentage, so 0.125 becomes "12.5000%". refValue is not
        // printed, and each line ends with "\r\n".
        DecimalFormat format4_per = new DecimalFormat("0.0000%");
        DecimalFormat format4_per1 = new DecimalFormat("0.0000");
        DecimalFormat format4_per2 = new DecimalFormat("0.00");
        StringBuffer sbf = new StringBuffer();
        sbf.append(this.getSpecNo() + "\t\t\t");
        sbf.append(this.getPeakNo() + "\t\t\t");
        sbf.append(format4_per1.format(this.getPpmValue()));
        // The second position is appended after " , " only when it differs from the sentinel.
        if (getPpmValue1() != -Float.MAX_VALUE) {
            sbf.append(" , " + format4_per1.format(getPpmValue1()) + "\t\t\t");
        } else {
            sbf.append("\t\t\t");
        }
        sbf.append(format4_per2.format(this.getAbsValue()) + "\t\t");
        sbf.append(format4_per.format(this.getRatio()) + "\r\n");
        return sbf.toString();
    }

    public void setCompareFlag(int flag, boolean asc) {
        this.sortFlag = flag;
        this.asc = asc;
    }

    @Override
    public int compareTo(PeakData peakdata) {
        // Any flag other than 1, including the default 0, sorts by absValue.
        if (sortFlag == 1) {
            if (this.asc) {
                if (this.specNo - peakdata.specNo == 0) {

                    // Ascending order is by specNo, then by peakNo within one spectrum. For
                    // example, (1,3) comes before (2,0), and (2,0) before (2,1).
                    return this.peakNo - peakdata.peakNo;
                } else return this.specNo - peakdata.specNo;
            } else {
                // In descending mode both specNo and, within one specNo, peakNo are reversed.
                if (this.specNo - peakdata.specNo == 0) {
                    return peakdata.peakNo - this.peakNo;
                } else return peakdata.specNo - this.specNo;

            }

        } else {
            if (this.asc) {
                // Explicit comparisons, rather than casting the difference, let a difference below
                // 1 such as 0.4 still give ±1. NaN makes both tests false and returns 0.
                if (this.absValue - peakdata.absValue > 0)
                    return 1;
                else if (this.absValue - peakdata.absValue < 0)
                    return -1;
                else
                    return 0;
            } else {
                // Descending reverses the signs: absValues 5.0 against 3.0 give -1, which puts the
                // larger peak first.
                if (this.absValue - peakdata.absValue > 0)
                    return -1;
                else if (this.absValue - peakdata.absValue < 0)
                    return 1;
                else
                    return 0;
            }

        }
    }

}
