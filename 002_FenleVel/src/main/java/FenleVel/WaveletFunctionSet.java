package FenleVel;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Two-dimensional discrete wavelet de-noising used by FenleVel_2D: multi-level decomposition,
 * noise estimate, Birge-Massart penalised threshold and global soft-threshold reconstruction.
 * Uses the sym4 wavelet with half-point symmetric border extension.
 *
 * Coefficient layout (as FenleVel_2D flattens it): C holds A(n), H(n), V(n), D(n), H(n-1), ...,
 * H(1), V(1), D(1), each flattened column by column. S has n+2 rows of {rows, cols}: the size of
 * A(n), the size of the details of level n down to 1, then the size of the input.
 */
public class WaveletFunctionSet {

    // sym4 decomposition low-pass filter; the other three filters are derived from it.
    private static final double[] LO_D = {
            -0.07576571478950217, -0.029635527646002528, 0.4976186676327747, 0.8037387518051318,
            0.29785779560530634, -0.09921954357663323, -0.012603967262031333, 0.03222310060405141 };
    private static final double[] HI_D = new double[LO_D.length];
    private static final double[] LO_R = new double[LO_D.length];
    private static final double[] HI_R = new double[LO_D.length];
    static {
        int L = LO_D.length;
        for (int k = 0; k < L; k++) {
            LO_R[k] = LO_D[L - 1 - k];
            HI_R[k] = (k % 2 == 1 ? -1 : 1) * LO_D[k];
        }
        for (int k = 0; k < L; k++) {
            HI_D[k] = HI_R[L - 1 - k];
        }
    }

    /***
     * n-level 2D wavelet decomposition of input; fills C (cleared first) and S.
     */
    public static void MultiWwaveletDecomposition_2D(double[][] input, int n, LinkedList<double[][]> C, double[][] S) {
        C.clear();
        double[][] a = input;
        S[n + 1][0] = input.length;
        S[n + 1][1] = input[0].length;
        for (int level = 1; level <= n; level++) {
            double[][] lo = rowsDwt(a, LO_D);
            double[][] hi = rowsDwt(a, HI_D);
            double[][] h = colsDwt(lo, HI_D);
            double[][] v = colsDwt(hi, LO_D);
            double[][] d = colsDwt(hi, HI_D);
            a = colsDwt(lo, LO_D);
            C.addFirst(d);
            C.addFirst(v);
            C.addFirst(h);
            S[n + 1 - level][0] = h.length;
            S[n + 1 - level][1] = h[0].length;
        }
        C.addFirst(a);
        S[0][0] = a.length;
        S[0][1] = a[0].length;
    }

    /***
     * Noise standard deviation estimated from the detail coefficients (H, V and D) of one level:
     * median(|d|) / 0.6745.
     * @param C flattened coefficients
     * @param S bookkeeping matrix
     * @param level decomposition level, 1 being the finest
     */
    public static double wnoisest(double[] C, double[][] S, int level) {
        int n = S.length - 2;
        int start = detailStart(S, level);
        int len = 3 * count(S[n + 1 - level]);
        double[] d = new double[len];
        for (int i = 0; i < len; i++) {
            d[i] = Math.abs(C[start + i]);
        }
        Arrays.sort(d);
        double median = len % 2 == 1 ? d[len / 2] : (d[len / 2 - 1] + d[len / 2]) / 2;
        return median / 0.6745;
    }

    /***
     * Birge-Massart penalised global threshold over all detail coefficients: with c(k) sorted by
     * decreasing magnitude, t* minimises -sum(k<=t, c(k)^2) + 2*sigma^2*t*(alpha + log(m/t)),
     * m the number of detail coefficients, and the threshold is |c(t*)|.
     */
    public static double wbmpen(double[] C, double[][] S, double sigma, double alpha) {
        int start = count(S[0]);
        int m = C.length - start;
        double[] t = new double[m];
        for (int i = 0; i < m; i++) {
            t[i] = Math.abs(C[start + i]);
        }
        Arrays.sort(t);
        double cum = 0;
        double best = Double.POSITIVE_INFINITY;
        double thr = 0;
        for (int k = 1; k <= m; k++) {
            double c = t[m - k];
            cum += c * c;
            double crit = -cum + 2 * sigma * sigma * k * (alpha + Math.log((double) m / k));
            if (crit < best) {
                best = crit;
                thr = c;
            }
        }
        return thr;
    }

    /***
     * Global de-noising: soft-thresholds every detail coefficient with thr, keeps the
     * approximation, and reconstructs the n-level decomposition to the input size.
     */
    public static double[][] wdencmp(double[] C, double[][] S, int n, double thr) {
        int pos = 0;
        double[][] a = unflatten(C, pos, S[0]);
        pos += count(S[0]);
        for (int level = n; level >= 1; level--) {
            double[][][] det = new double[3][][];
            for (int b = 0; b < 3; b++) {
                det[b] = unflatten(C, pos, S[n + 1 - level]);
                pos += count(S[n + 1 - level]);
                for (double[] row : det[b]) {
                    for (int j = 0; j < row.length; j++) {
                        double x = Math.abs(row[j]) - thr;
                        row[j] = x > 0 ? Math.signum(row[j]) * x : 0;
                    }
                }
            }
            int rows = (int) S[n + 2 - level][0];
            int cols = (int) S[n + 2 - level][1];
            double[][] lo = add(colsUp(a, LO_R, rows), colsUp(det[0], HI_R, rows));
            double[][] hi = add(colsUp(det[1], LO_R, rows), colsUp(det[2], HI_R, rows));
            a = add(rowsUp(lo, LO_R, cols), rowsUp(hi, HI_R, cols));
        }
        return a;
    }

    private static int count(double[] size) {
        return (int) size[0] * (int) size[1];
    }

    private static int detailStart(double[][] S, int level) {
        int n = S.length - 2;
        int start = count(S[0]);
        for (int l = n; l > level; l--) {
            start += 3 * count(S[n + 1 - l]);
        }
        return start;
    }

    private static double[][] unflatten(double[] C, int pos, double[] size) {
        int rows = (int) size[0];
        int cols = (int) size[1];
        double[][] m = new double[rows][cols];
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < rows; i++) {
                m[i][j] = C[pos++];
            }
        }
        return m;
    }

    private static double[][] add(double[][] x, double[][] y) {
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < x[0].length; j++) {
                x[i][j] += y[i][j];
            }
        }
        return x;
    }

    /** One-level analysis of x: symmetric extension, convolution, keep odd samples. */
    private static double[] dwt(double[] x, double[] f) {
        int n = x.length;
        int L = f.length;
        double[] y = new double[(n + L - 1) / 2];
        for (int k = 0; k < y.length; k++) {
            double s = 0;
            for (int j = 0; j < L; j++) {
                s += f[j] * x[reflect(2 * k + 1 - j, n)];
            }
            y[k] = s;
        }
        return y;
    }

    /** Half-point symmetric reflection of index i into 0..n-1. */
    private static int reflect(int i, int n) {
        int k = Math.floorMod(i, 2 * n);
        return k < n ? k : 2 * n - 1 - k;
    }

    /** Synthesis of one band: insert zeros, full convolution, keep the central len samples. */
    private static double[] upsconv(double[] x, double[] f, int len) {
        int L = f.length;
        int ly = 2 * x.length - 1 + L - 1;
        int first = (ly - len) / 2;
        double[] y = new double[len];
        for (int i = 0; i < len; i++) {
            int p = first + i;
            double s = 0;
            for (int j = 0; j < L; j++) {
                int q = p - j;
                if (q >= 0 && q % 2 == 0 && q / 2 < x.length) s += f[j] * x[q / 2];
            }
            y[i] = s;
        }
        return y;
    }

    /** Filters every row and downsamples it. */
    private static double[][] rowsDwt(double[][] x, double[] f) {
        double[][] y = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            y[i] = dwt(x[i], f);
        }
        return y;
    }

    /** Filters every column and downsamples it. */
    private static double[][] colsDwt(double[][] x, double[] f) {
        return transpose(rowsDwt(transpose(x), f));
    }

    private static double[][] colsUp(double[][] x, double[] f, int rows) {
        return transpose(rowsUp(transpose(x), f, rows));
    }

    private static double[][] rowsUp(double[][] x, double[] f, int cols) {
        double[][] y = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            y[i] = upsconv(x[i], f, cols);
        }
        return y;
    }

    private static double[][] transpose(double[][] x) {
        double[][] t = new double[x[0].length][x.length];
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < x[0].length; j++) {
                t[j][i] = x[i][j];
            }
        }
        return t;
    }
}
