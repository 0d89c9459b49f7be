package com.solrotra.nmr.algorithm.IST.common;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Inverse complex FFT of fixed length N, like numpy.fft.ifft(x, N): scaled by 1/N, so it undoes
 * FFT. The input arrays are left unchanged; every call writes new output arrays.
 */
public class IFFT {

    private final int n;
    private final FloatFFT_1D fft;
    private float[] outPutRe;
    private float[] outPutIm;

    public IFFT(int N) {
        this.n = N;
        this.fft = new FloatFFT_1D(N);
    }

    /**
     * Transforms re + i·im. Inputs shorter than N are zero-padded, longer ones are cut to N.
     */
    public void Ifft(float[] re, float[] im) {
        float[] a = new float[2 * n];
        int len = Math.min(n, re.length);
        for (int i = 0; i < len; i++) {
            a[2 * i] = re[i];
            a[2 * i + 1] = im[i];
        }
        fft.complexInverse(a, true);
        outPutRe = new float[n];
        outPutIm = new float[n];
        for (int i = 0; i < n; i++) {
            outPutRe[i] = a[2 * i];
            outPutIm[i] = a[2 * i + 1];
        }
    }

    public float[] getOutPutRe() {
        return outPutRe;
    }

    public float[] getOutPutIm() {
        return outPutIm;
    }
}
