/*
 * Combines several pulse shapes, keyed by an integer structure ID, into one normalized complex B1
 * waveform and then simulates its frequency response. process2 pads each shape's real B1t to a
 * common length and derives each shape's rb1max from its peak-to-mean ratio, pulse length,
 * rotation angle and percentage amplitude. Those values become power-scaling weights that sum to
 * 1. Each weighted shape is multiplied by a phase ramp at its own offset, and the results are
 * summed, normalized and given an overall gammaB1max. A 400-point frequency axis covering every
 * shape's band then goes to calcBlochFunction, which fills the inherited magnetization fields.
 * Maps are joined only through shared keys, so an ID missing from any map drops out of the
 * combined waveform.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.complex.Complex;

public class CombinedShape extends Shapes {
    //总选角度
    private double rotationAngle = 0;

    //各结构的Shapes，Integer为结构ID
    private Map<Integer, Shapes> shapes = new HashMap<Integer, Shapes>();
    //各结构的长度
    private Map<Integer, Integer> shapeSizes = new HashMap<Integer, Integer>();
    //各结构的百分比振幅
    private Map<Integer, Integer> shapeAmps = new HashMap<Integer, Integer>();
    //各结构的偏移频率
    private Map<Integer, Float> shapeOffsets = new HashMap<Integer, Float>();
    //各结构的波形名称
    Map<Integer, String> shapeNames = new HashMap<Integer, String>();

    /**
     * Keeps the given maps by reference, so changes the caller makes before process are seen by
     * it; all maps are expected to share the same structure IDs.
     */
    public CombinedShape(double rotationAngle,
                         Map<Integer, Shapes> shapes,
                         Map<Integer, Integer> shapeSizes,
                         Map<Integer, Integer> shapeAmps,
                         Map<Integer, Float> shapeOffsets,
                         Map<Integer, String> shapeNames) {
        this.rotationAngle = rotationAngle;
        this.shapes = shapes;
        this.shapeSizes = shapeSizes;
        this.shapeAmps = shapeAmps;
        this.shapeOffsets = shapeOffsets;
        this.shapeNames = shapeNames;
    }

    /**
     * min is the structure ID whose rb and scaling fix the overall gammaB1max; pulseLength is
     * scaled by 10^-6 to give the pulse duration in seconds.
     */
    public void process(int min, int size, double pulseLength, boolean isSpecReverse) {
        process2(min, size, pulseLength, isSpecReverse);
    }

    private void process2(int min, int size, double pulseLength, boolean isSpecReverse) {
        double tp = pulseLength * Math.pow(10, -6);
        // Step is tp/(size-1); e.g. pulseLength 1000 and size 1001 give tp 0.001 s and a step of
        // 1e-6 s.
        double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

        // 统一时间轴，b1t的数组长度相同
        Map<Integer, double[]> b1ts = new HashMap<Integer, double[]>();
        for (Map.Entry<Integer, Shapes> entryShape : shapes.entrySet()) {
            for (Map.Entry<Integer, Integer> entrySize : shapeSizes.entrySet()) {
                if (entryShape.getKey().equals(entrySize.getKey())) {
                    double[] b1t = entryShape.getValue().getB1t();
                    // Zero-pads the tail by the difference between the target size and this
                    // shape's own size, so a shape whose B1t holds shapeSizes entries ends up with
                    // exactly size entries; Java fills the new tail with 0.
                    double[] message = new double[b1t.length + (size - entrySize.getValue())];
                    for (int i = 0; i < b1t.length; i++) {
                        message[i] = b1t[i];
                    }
                    b1ts.put(entryShape.getKey(), message);
                }
            }
        }

        // 计算各个结构的 rb1max
        Map<Integer, Double> rbs = new HashMap<Integer, Double>();
        List<Double> rb1 = new ArrayList<Double>();
        for (Map.Entry<Integer, Integer> entryAmp : shapeAmps.entrySet()) {
            for (Map.Entry<Integer, double[]> entry : b1ts.entrySet()) {
                if (entryAmp.getKey().equals(entry.getKey())) {
                    // rb = (10^6/pulseLength) · (peak·length/sum) · angle/360 · amp/100. The
                    // padded length counts, but the padding adds nothing to the sum. E.g.
                    // pulseLength 1000, peak 1, length 1000, sum 500, angle 90, amp 100: 1000·2 =
                    // 2000, then ·90/360 = 500, then ·1 = 500.
                    double rb = (Math.pow(10, 6) / pulseLength) * (CommonAlgorithm.getAbsMaxValue(entry.getValue()) * entry
                            .getValue().length) / CommonAlgorithm.getSum(entry.getValue()) * rotationAngle / 360.0
                            * entryAmp.getValue() / 100.0;
                    rbs.put(entry.getKey(), rb);
                    rb1.add(rb);
                }
            }
        }

        // 求所有结构的rb1max之和
        Object[] rbArr = rb1.toArray();
        double sum = 0.00;
        for (int i = 0; i < rbArr.length; i++) {
            sum += (double) rbArr[i];
        }

        // 求每个结构的power scaling
        Map<Integer, Double> scaling = new HashMap<Integer, Double>();
        for (Map.Entry<Integer, Double> entry : rbs.entrySet()) {
            // Each weight is rb divided by the total, so the weights sum to 1; e.g. rbs of 500 and
            // 1500 give 0.25 and 0.75.
            scaling.put(entry.getKey(), entry.getValue() / sum);
        }

        // 求b1t中的每个点位的相位
        Map<Integer, Complex[]> phts = new HashMap<Integer, Complex[]>();
        for (Map.Entry<Integer, Float> entryOff : shapeOffsets.entrySet()) {
            for (Map.Entry<Integer, Double> entry : scaling.entrySet()) {
                if (entryOff.getKey().equals(entry.getKey())) {
                    Complex[] com1 = new Complex[time.length];
                    for (int i = 0; i < time.length; i++) {
                        // Phase grows linearly with time at the shape's offset in Hz; e.g. offset
                        // 1000 at t = 0.00025 s gives π/2, so the factor is i.
                        double pht = 2 * Math.PI * entryOff.getValue() * time[i];
                        com1[i] = new Complex(0, pht).exp();
                    }
                    phts.put(entry.getKey(), com1);
                }
            }
        }

        // 根据各自的 offset 图，计算各自的 b1tt
        Map<Integer, Complex[]> b1t = new HashMap<Integer, Complex[]>();
        for (Map.Entry<Integer, double[]> entryB1t : b1ts.entrySet()) {
            for (Map.Entry<Integer, Complex[]> entryPht : phts.entrySet()) {
                if (entryB1t.getKey().equals(entryPht.getKey())) {
                    double sca = scaling.get(entryB1t.getKey());
                    double[] b1tArr = entryB1t.getValue();
                    Complex[] array = new Complex[b1tArr.length];
                    for (int i = 0; i < b1tArr.length; i++) {
                        // Reads the phase array at each B1t index, so the padded B1t length must
                        // not exceed the time axis length.
                        array[i] = entryPht.getValue()[i].multiply(sca).multiply(b1tArr[i]);
                    }
                    b1t.put(entryB1t.getKey(), array);
                }
            }
        }

        // b1t全部放入List，将各个复数点位相加（相同的点位），并得到复总b1tu
        List<Complex[]> b1tList = new ArrayList<>();
        for (Map.Entry<Integer, Complex[]> entryB1t : b1t.entrySet()) {
            b1tList.add(entryB1t.getValue());
        }
        // Cloning keeps the sum from writing into the array still held in the b1t map; at least
        // one matched shape is required, or get(0) throws IndexOutOfBoundsException.
        Complex[] b1tu = b1tList.get(0).clone();
        for (Complex[] com1 : b1tList.subList(1, b1tList.size())) {
            for (int i = 0; i < com1.length; i++) {
                b1tu[i] = b1tu[i].add(com1[i]);
            }
        }

        //归一化得到总b1t
        double maxB1tu = CommonAlgorithm.getAbsMaxValue(b1tu);
        Complex[] b1tuArr = new Complex[b1tu.length];
        for (int i = 0; i < b1tuArr.length; i++) {
            b1tuArr[i] = b1tu[i].divide(maxB1tu);
        }

        setB1t(b1tuArr);

        // 根据选择性或激发，计算总的gamaB1max
        double gammaB1max = 0;
        for (Map.Entry<Integer, Double> entryRbs : rbs.entrySet()) {
            // Because scaling is rb/sum, rb/scaling equals the sum of all rbs, and the normalized
            // peak is 1, so with rbs 500 and 1500 this gives 2000. If min is not a key, gammaB1max
            // stays 0.
            if (entryRbs.getKey() == min) {
                for (Map.Entry<Integer, Double> entrySca : scaling.entrySet()) {
                    if (entrySca.getKey() == min) {
                        gammaB1max = (entryRbs.getValue() / entrySca.getValue()) * CommonAlgorithm.getAbsMaxValue(b1tuArr);
                    }
                }
            }
        }

        // 回显
        setGammaB1(gammaB1max);
        // Inversely proportional to gammaB1max; e.g. 2000 gives 125.
        double corresp_90_square_pulse = 2.5 * Math.pow(10, 5) / gammaB1max;
        setCorresp_90_square_pulse(corresp_90_square_pulse);

        // 设置频域显示范围
        List<Double> calcRange = new ArrayList<Double>();
        for (Map.Entry<Integer, Float> entryOff : shapeOffsets.entrySet()) {
            // Iterates over every offset entry, including IDs that dropped out of the waveform.
            double bFactor = getFactor(shapeNames.get(entryOff.getKey()));
            // Each shape's band is its offset ± bFactor·4·10^6/pulseLength; e.g. "Gauss" (2.12) at
            // offset 0 with pulseLength 1000 spans ±8480.
            double left = entryOff.getValue() - bFactor * Math.pow(10, 6) * 4 / pulseLength;
            double right = entryOff.getValue() + bFactor * Math.pow(10, 6) * 4 / pulseLength;
            calcRange.add(left);
            calcRange.add(right);
        }
        // Requires at least one offset; the overall window runs from the lowest left edge to the
        // highest right edge of all bands.
        double minRange = calcRange.get(0);
        double maxRange = calcRange.get(0);
        for (int i = 1; i < calcRange.size(); i++) {
            if (calcRange.get(i) < minRange) {
                minRange = calcRange.get(i);
            }
            if (calcRange.get(i) > maxRange) {
                maxRange = calcRange.get(i);
            }
        }
        double[] range = new double[400];
        range[0] = minRange;
        // Setting the last point directly stops accumulated rounding in the running sum from
        // shifting the upper edge.
        range[range.length - 1] = maxRange;
        double space = (maxRange - minRange) / (range.length - 1);
        for (int i = 1; i < range.length - 1; i++) {
            range[i] = range[i - 1] + space;
        }

        // 计算并得到最终的总数据
        calcBlochFunction(b1tuArr, gammaB1max, pulseLength, range);
        // 设置是否需要重新计算数据的标志
        needReCalc = true;
        // 设置Shapes处理状态:Combined
        setProcessStatus(ProcessStatus.COMBINED);
    }

    /**
     * Splits the waveform into magnitudes scaled by gammaB1max and per-point phase, runs
     * CalcBandWidthFactor over the frequency axis, and stores row 1 as mX, row 0 negated as mY and
     * row 2 as mZ. The negation runs whenever getAngle returns an array.
     */
    private void calcBlochFunction(Complex[] b1tuArr, double gammaB1max, double pulseLength, double[] range) {
        double[] b1t = getAbsAmplitude(b1tuArr, gammaB1max);
        double[] pht = getAngle(b1tuArr);
        setPht(pht);
        calc = new CalcBandWidthFactor(b1t, this.pht, pulseLength, range);
        setmX(calc.mxyz.getRow(1));
        double[] my = calc.mxyz.getRow(0);
        if (pht != null) {
            for (int i = 0; i < my.length; i++) {
                my[i] = -1 * my[i];
            }
        }
        setmY(my);
        setmZ(calc.mxyz.getRow(2));
        setFreqModule(range);
        setMxyz_Phase();
    }

    /**
     * Exact-name lookup of a per-shape width factor. Any other name returns 0, which collapses
     * that shape's band to its offset. A null name throws NullPointerException, as a String switch
     * does.
     */
    private double getFactor(String shapeName) {
        double bFactor = 0.00;
        switch (shapeName) {
            case "Triangle":
                bFactor = 1.64;
                break;
            case "Sine":
                bFactor = 0.77;
                break;
            case "Rectangle":
                bFactor = 1.12;
                break;
            case "Ramp":
                bFactor = 1.44;
                break;
            case "QRamp":
                bFactor = 1.26;
                break;
            case "Trapezoid":
                bFactor = 1.50;
                break;
            case "Hermite":
                bFactor = 4.34;
                break;
            case "Gauss":
                bFactor = 2.12;
                break;
            case "HalfGauss":
                bFactor = 1.88;
                break;
            case "Sinc":
                bFactor = 5.57;
                break;
            case "Q3GaussCascade":
                bFactor = 3.58;
                break;
            case "Q5GaussCascade":
                bFactor = 6.55;
                break;
            case "G3GaussCascade":
                bFactor = 3.56;
                break;
            case "G4GaussCascade":
                bFactor = 4.41;
                break;
            case "Efunc":
                bFactor = 3.54;
                break;
            case "I-SNOB-2":
                bFactor = 1.55;
                break;
            case "I-SNOB-3":
                bFactor = 2.57;
                break;
            case "E-SNOB":
                bFactor = 1.62;
                break;
            case "D-SNOB":
                bFactor = 2.62;
                break;
            case "R-SNOB":
                bFactor = 2.33;
                break;
            case "Seduce-1":
                bFactor = 2.06;
                break;
            case "Seduce-3":
                bFactor = 5.02;
                break;
            case "Sneeze":
                bFactor = 5.83;
                break;
            case "QSneeze":
                bFactor = 5.08;
                break;
            case "RE-BURP":
                bFactor = 5.82;
                break;
            case "E-BURP1":
                bFactor = 4.72;
                break;
            case "E-BURP2":
                bFactor = 4.84;
                break;
            case "I-BURP1":
                bFactor = 4.50;
                break;
            case "I-BURP2":
                bFactor = 4.53;
                break;
            case "U-BURP":
                bFactor = 4.82;
                break;
            case "EVega1":
                bFactor = 9.59;
                break;
            case "EVega2":
                bFactor = 9.39;
                break;
            case "IEVega":
                bFactor = 9.23;
                break;
        }
        return bFactor;
    }

    /**
     * Point-wise average of arrays of different lengths. A shorter array adds nothing past its end
     * but still counts in the divisor; e.g. [2, 4] and [4] give [3, 2]. A null or empty list
     * returns null.
     */
    private double[] mixedShapes(List<double[]> b1t_list) {
        if ((null == b1t_list) || b1t_list.isEmpty()) {
            return null;
        }
        int maxlen = 0;
        for (double[] b1t : b1t_list) {
            if (maxlen < b1t.length) {
                maxlen = b1t.length;
            }
        }
        double[] B1t_ini = new double[maxlen];
        for (int i = 0; i < maxlen; i++) {
            double temp = 0;
            for (double[] b1t : b1t_list) {
                if (i < b1t.length) {
                    temp += b1t[i];
                }
            }
            B1t_ini[i] = temp / b1t_list.size();
        }
        return B1t_ini;
    }
}
