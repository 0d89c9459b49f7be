/*
 * Aligns each column of a matrix to a reference vector by shifting the column up or down by the
 * lag of its peak circular cross-correlation with the reference, computed with JTransforms FFTs.
 * Call coshift2 before getCseg and getInd. Each call replaces both the shifted copy and the
 * per-column shifts. Rows are the signal axis, and ref must have as many entries as seg has rows,
 * because the spectra are multiplied entry by entry.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Coshift2;

import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others.Functions;

import org.jtransforms.fft.DoubleFFT_1D;

public class coshift_2 {

    private double[][] cseg;
    private int[] ind1;


    public void coshift2(double[][] seg, double[] ref, int[] option) {
        coshift2Keep(seg, ref, option);

    }


    public double[] fftshift(double[] data) {
        return fftshiftKeep(data);
    }

    /**
     * Rotates right by length/2: with 8 elements, index 0 moves to 4 and index 4 wraps to 0, so
     * zero lag ends up at the centre.
     */
    private double[] fftshiftKeep(double[] data) {
        //复制数组
        double[] temp = new double[data.length];
        //数组中值平移一半
        int shiftPointNum = data.length / 2;
        for (int i = 0; i < data.length; i++) {
            temp[(shiftPointNum + i) % data.length] = data[i];
        }
        return temp;
    }


    public double[][] getCseg() {
        return this.cseg;
    }

    public int[] getInd() {
        return this.ind1;
    }

    private void coshift2Keep(double[][] seg, double[] ref, int[] option) {
        cseg = new double[seg.length][seg[0].length];

        for (int i = 0; i < seg.length; i++) {
            cseg[i] = seg[i].clone();
        }

        int ns = seg[0].length;
        ind1 = new int[ns];

        int siz = seg.length;
        // Index where fftshift puts zero lag: with 8 rows it is 4, so a peak at index 6 gives a
        // shift of 2.
        int ctp = Math.round(siz / 2);


        //fftRef是参考谱的FFT
        DoubleFFT_1D fftRef = new DoubleFFT_1D(ref.length);
        // realForwardFull writes length complex values as interleaved real/imaginary pairs, so the
        // array is twice the length with its upper half zero.
        double[] refDouble = new double[ref.length * 2];
        for (int j = 0; j < ref.length; j++) {
            refDouble[j] = ref[j];
        }

        fftRef.realForwardFull(refDouble);

        for (int i = 0; i < ns; i++) {
            DoubleFFT_1D fftSeg = new DoubleFFT_1D(seg.length);
            double[] column = Functions.getColumn(seg, i);
            double[] columnDouble = new double[seg.length * 2];
            for (int j = 0; j < seg.length; j++) {
                columnDouble[j] = column[j];
            }

            //fft
            fftSeg.realForwardFull(columnDouble);

            //取复数的共轭
            for (int k = 1; k < columnDouble.length; k += 2) {
                columnDouble[k] = -columnDouble[k];
            }

            // ref times conj(column) makes the inverse transform a circular cross-correlation; a
            // peak at lag d means moving the column down by d matches ref.
            double[] refMulSeg = new double[refDouble.length];

            //计算序列之间的互相关
            for (int j = 0; j < refDouble.length; j += 2) {
                refMulSeg[j] = refDouble[j] * columnDouble[j] - refDouble[j + 1] * columnDouble[j + 1];
                refMulSeg[j + 1] = refDouble[j] * columnDouble[j + 1] + refDouble[j + 1] * columnDouble[j];
            }

            //进行FFT的逆变换
            fftSeg.complexInverse(refMulSeg, true);

            double[] realRefMulSeg = new double[refMulSeg.length / 2];
            int count = 0;
            for (int k = 0; k < refMulSeg.length; k += 2) {
                realRefMulSeg[count] = refMulSeg[k];
                count++;
            }

            double[] shiftedCorr = fftshift(realRefMulSeg);

            // Only the first index holding the maximum is used, so ties go to the lowest index.
            int[] peakIndex = Functions.matlabFindFunction(Functions.numberCompareArray(shiftedCorr, Functions.getColumnMax(shiftedCorr)));

            ind1[i] = peakIndex[0] - ctp;

            // Shift down: rows 0..siz-ind-1 move to ind..siz-1, and the top ind rows get zero
            // (option[2] 0), the first value (1), or stay as in seg otherwise.
            if (ind1[i] > 0) {

                if (option[2] == 0) {
                    for (int j = 0; j < ind1[i]; j++) {
                        cseg[j][i] = 0;
                    }
                } else if (option[2] == 1) {
                    for (int j = 0; j < ind1[i]; j++) {
                        cseg[j][i] = seg[0][i];
                    }
                }

                for (int k = 0; k < siz - ind1[i]; k++) {
                    cseg[k + ind1[i]][i] = seg[k][i];
                }
            } else if (ind1[i] < 0) {
                // Shift up by -ind; the vacated bottom rows get zero or, with option[2] 1, the
                // last value.
                if (option[2] == 0) {
                    for (int j = siz + ind1[i]; j < siz; j++) {
                        cseg[j][i] = 0;
                    }
                } else if (option[2] == 1) {
                    for (int j = siz + ind1[i]; j < siz; j++) {
                        cseg[j][i] = seg[siz - 1][i];
                    }

                }
                count = -ind1[i];
                for (int j = 0; j < siz + ind1[i]; j++) {
                    cseg[j][i] = seg[count][i];
                    if (++count > siz) {
                        break;
                    }
                }
            }


        }


    }

}
