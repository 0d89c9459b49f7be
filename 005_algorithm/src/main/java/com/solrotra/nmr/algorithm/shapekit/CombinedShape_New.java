/*
 * Merges shapes that each already carry a complex B1tu, gammaB1, pulse length, sweep width and
 * offset into a single combined pulse. process2 scans all shapes for totals and extremes and pads
 * shorter B1tu arrays in place on the source shapes. It then forms the amplitude-weighted average,
 * normalizes it to a peak magnitude of 1, and sets gammaB1 to 1.5 times the summed gammaB1 values.
 * The frequency window spans from the lowest offset minus the largest sweep width to the highest
 * offset plus it, and calcBlochFunction simulates the response over that window. calcChangeOfPower
 * reads the 90° square pulse value that process stores, so it belongs after process.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.complex.Complex;

public class CombinedShape_New extends Shapes {
    //最大长度（取多个波形的最大的长度值）
    private int maxSize = 0;
    //最大的脉冲长度
    private double maxPulse_length = 0.00;

    Map<Integer, Shapes> allShapes = new HashMap<Integer, Shapes>();

    public CombinedShape_New(Map<Integer, Shapes> allShapes) {
        this.allShapes = allShapes;
    }

    public void process() {
        process2();
    }

    private void process2() {
        Collection<Shapes> shapeValues = allShapes.values();

        //对参数数值赋值
        int maxSize = 0;
        double maxPulse_length = 0;
        double maxSweepwidth = 0;
        double maxOffset = 0;
        // maxOffset never falls below 0 and minOffset never rises above 100000, so with offsets of
        // −300 and −100 Hz the upper edge uses 0.
        double minOffset = 100000.00;
        double sumRb1max = 0;
        for (Shapes shape : shapeValues) {
            sumRb1max += shape.getGammaB1();
            if (shape.getPulseLength() > maxPulse_length) {
                maxPulse_length = shape.getPulseLength();
            }
            if (shape.getSweepWidth() > maxSweepwidth) {
                maxSweepwidth = shape.getSweepWidth();
            }
            if (shape.getSize() > maxSize) {
                maxSize = shape.getSize();
            }
            if (shape.getOffsetHz() > maxOffset) {
                maxOffset = shape.getOffsetHz();
            }
            if (shape.getOffsetHz() < minOffset) {
                minOffset = shape.getOffsetHz();
            }
        }
        this.maxSize = maxSize;
        this.maxPulse_length = maxPulse_length;

        //将Shapes中的B1Tu扩展，以保证B1Tu的长度一致
        for (Shapes shape: shapeValues){
            // Padding replaces B1tu and B1t on the caller's own Shapes objects, and both point to
            // the same new array.
            Complex[] oldB1tu = shape.getB1tu();
            if (oldB1tu.length < maxSize) {
                Complex[] newB1tu = new Complex[maxSize];
                System.arraycopy(oldB1tu, 0, newB1tu, 0, oldB1tu.length);
                for(int i = oldB1tu.length; i < maxSize; i++) {
                    newB1tu[i] = new Complex(0.00);
                }
                shape.setB1tu(newB1tu);
                shape.setB1t(newB1tu);
            }
        }

        //根据各个Shapes的百分比振幅计算：bta = (Amp_A * B1tu_A + Amp_B * B1tu_B + ...) / 100
        Complex[] bta = new Complex[maxSize];
        for (int i = 0; i < bta.length; i++){
            bta[i] = new Complex(0.00);
        }
        for (Shapes shape: shapeValues){
            Complex[] b1tu = shape.getB1tu();
            for (int i = 0; i < b1tu.length; i++) {
                // Each point is weighted by amp/100; e.g. amp 50 halves that shape's contribution.
                bta[i] = bta[i].add(b1tu[i].multiply(shape.getAmp()).divide(100));
            }
        }
        //除以Shapes的个数，取平均
        for (int i = 0; i < bta.length; i++){
            bta[i] = bta[i].divide(shapeValues.size());
        }

        //对总b1tu进行归一化，得到总B1t
        double maxValue = CommonAlgorithm.getAbsMaxValue(bta);
        for (int i = 0; i < maxSize; i++){
            bta[i] = bta[i].divide(maxValue);
        }
        setB1t(bta);
        setB1tu(bta);

        //各Shape的gammaB1max之和乘以1.5
        setGammaB1(sumRb1max*1.5);
        double corresp_90_square_pulse = 2.5 * Math.pow(10, 5) / getGammaB1();
        setCorresp_90_square_pulse(corresp_90_square_pulse);

        //频域显示范围
        double[] calc_range = {-maxSweepwidth + minOffset, maxOffset + maxSweepwidth};
        initCalc_range = calc_range;
        //将最大脉冲长度赋给pulseLength
        pulseLength = maxPulse_length;

        // 计算并得到最终的总数据
        calcBlochFunction(bta, sumRb1max*1.5, pulseLength, calc_range);
        // 设置是否需要重新计算数据的标志
        needReCalc = true;
        // 设置Shapes处理状态:Combined
        setProcessStatus(ProcessStatus.COMBINED);
    }

    private void calcBlochFunction(Complex[] b1tuArr, double gammaB1max, double pulseLength, double[] range) {
        double[] b1t = getAbsAmplitude(b1tuArr, gammaB1max);

        // Scaling by a positive gammaB1max leaves the angles unchanged, so pht matches the phase
        // of the normalized waveform.
        Complex[] b1tt = new Complex[b1tuArr.length];
        for (int j = 0; j < b1tt.length; j++) {
            b1tt[j] = b1tuArr[j].multiply(gammaB1max);
        }
        double[] pht = getAngle(b1tt);
        setPht(pht);

        // Magnetization starts along z before the simulation.
        double[][] m0 = {{0.00}, {0.00}, {1.00}};
        // Step is the window width/255; e.g. {−6000, 7000} gives about 50.98 Hz per point.
        double[] calcRange = CommonAlgorithm.getDoubleArr(range[0], range[1], (range[1] - range[0]) / 255.0);

        calc = new CalcBandWidthFactor(b1t, this.pht, pulseLength, calcRange, m0);

        setmX(calc.mxyz.getRow(1));
        double[] my = calc.mxyz.getRow(0);
        if (pht != null) {
            for (int i = 0; i < my.length; i++) {
                my[i] = -1 * my[i];
            }
        }
        setmY(my);
        setmZ(calc.mxyz.getRow(2));
        setFreqModule(calcRange);
        setMxyz_Phase();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public double getMaxPulse_length() {
        return maxPulse_length;
    }


    public void calcChangeOfPower(double hardPulseLength_90) {
        double corresp_90 = getCorresp_90_square_pulse();
        // Power change in dB from the ratio of pulse lengths; e.g. 100 against a 10 hard pulse
        // gives 20 dB.
        double db = 20.00 * Math.log10(corresp_90 / hardPulseLength_90);
        setChangeOfPowerLevel(db);
    }
}
