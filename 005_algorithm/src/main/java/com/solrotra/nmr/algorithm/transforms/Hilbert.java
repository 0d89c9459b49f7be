/*
 * Builds the analytic signal of a real sequence. It takes the forward FFT, doubles the
 * positive-frequency bins and zeroes the negative ones, then runs a scaled inverse FFT.
 */
package com.solrotra.nmr.algorithm.transforms;

public class Hilbert {

    public static float[][] transform(float[] x) {
        return transform2(x);
    }

    private static float[][] transform2(float[] x) {
        if (x == null || x.length == 0) {
            throw new IllegalArgumentException("Input data is empty");
        }

        int N = x.length;
        // true 表示正变换
        float[][] fft = FFT1D.transform(x, true);
        int[] h = new int[N];
        // h keeps bin 0 and, for even N, the N/2 bin at weight 1, doubles the bins between, and
        // leaves the rest at 0. N=4 gives {1,2,1,0}; N=5 gives {1,2,2,0,0}.
        if (N % 2 == 0) {
            h[0] = 1;
            h[N / 2] = 1;
            for (int i = 1; i < N / 2; ++i) {
                h[i] = 2;
            }
        } else {
            h[0] = 1;
            for (int i = 1; i < (N + 1) / 2; ++i) {
                h[i] = 2;
            }
        }

        for (int i = 0; i < N; ++i) {
            fft[0][i] *= h[i];
            fft[1][i] *= h[i];
        }
        // 逆变换后实部是原始信号，虚部是希尔伯特变换
        FFT1D.transform(fft,false);

        return fft;
    }
}
