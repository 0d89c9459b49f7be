package com.solrotra.nmr.algorithm.IST.common;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Forward complex FFT of fixed length N, like numpy.fft.fft(x, N): no scaling, kernel
 * e^(-2πi·kn/N). The input arrays are left unchanged; every call builds a new result.
 */
public class FFT {

    private final int n;
    private final FloatFFT_1D fft;
    private complexArray result;

    public FFT(int N) {
        this.n = N;
        this.fft = new FloatFFT_1D(N);
    }

    /**
     * Transforms re + i·im. Inputs shorter than N are zero-padded, longer ones are cut to N.
     */
    public void fft(float[] re, float[] im) {
        float[] a = new float[2 * n];
        int len = Math.min(n, re.length);
        for (int i = 0; i < len; i++) {
            a[2 * i] = re[i];
            a[2 * i + 1] = im[i];
        }
        fft.complexForward(a);
        float[] outRe = new float[n];
        float[] outIm = new float[n];
        for (int i = 0; i < n; i++) {
            outRe[i] = a[2 * i];
            outIm[i] = a[2 * i + 1];
        }
        result = new complexArray(outRe, outIm);
    }

    /**
     * The spectrum of the last fft call.
     */
    public complexArray getResult() {
        return result;
    }
}
