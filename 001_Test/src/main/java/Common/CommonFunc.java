package Common;

import java.util.Arrays;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Shared helpers of the GSD test programs: noise level, line width estimate and the
 * Moore-Penrose pseudo-inverse.
 */
public class CommonFunc {

    /**
     * 噪声估计: the data is cut into 32 blocks, the block with the smallest absolute sum is taken
     * as baseline and its standard deviation is the noise level; while that block still holds a
     * point above ten deviations it is halved (at most 10 times).
     */
    public static double noisedEst(double[] x) {
        int ut = x.length / 32;
        int u = 0;
        double min = Double.MAX_VALUE;
        for (int j = 0; j < 32; j++) {
            double sum = 0;
            for (int i = 0; i < ut; i++) {
                sum += x[j * ut + i];
            }
            if (Math.abs(sum) < min) {
                min = Math.abs(sum);
                u = j;
            }
        }
        double[] seg0 = Arrays.copyOfRange(x, u * ut, u * ut + ut);
        double nol = std(seg0);
        for (int i = 0; i < 10 && max(seg0) > 10 * nol; i++) {
            int md = seg0.length / 2;
            double[] seg1 = Arrays.copyOfRange(seg0, 0, md);
            double[] seg2 = Arrays.copyOfRange(seg0, md, seg0.length);
            if (max(seg1) <= 10 * std(seg1)) {
                nol = std(seg1);
                break;
            } else if (max(seg2) <= 10 * std(seg2)) {
                nol = std(seg2);
                break;
            }
            seg0 = seg1;
            nol = std(seg1);
        }
        return nol;
    }

    /**
     * 线宽估计: measures up to 10 of the tallest peaks above ten times nol. The width of a peak is
     * twice the distance from its apex to the first point on its right between 30% and 50% of the
     * apex; it counts when the first local minimum after that point lies under 30% of the apex and
     * the left side falls likewise. Each measured peak is cleared before the next is searched.
     *
     * @return {median width, minimal width}; {0, 0} when no peak is measured
     */
    public static double[] EstLineWidth(double[] x, double nol, int siz) {
        double[] hw = new double[10];
        int acm = 0;
        for (int n = 0; n < 10; n++) {
            int a = 0;
            for (int i = 1; i < siz; i++) {
                if (x[i] > x[a]) {
                    a = i;
                }
            }
            if (x[a] < 10 * nol) {
                break;
            }
            int r2 = a;
            for (int j = a; j < siz; j++) {
                if (x[j] > 0.3 * x[a] && x[j] < 0.5 * x[a]) {
                    r2 = j;
                    break;
                }
            }
            int r3 = a;
            for (int j = r2; j < siz; j++) {
                if (j - 2 > 0 && j + 2 < siz && x[j + 2] > x[j + 1] && x[j + 1] > x[j]
                        && x[j] <= x[j - 1] && x[j - 1] < x[j - 2]) {
                    r3 = j;
                    break;
                }
            }
            int left = Math.max(0, a - 2 * (r2 - a));
            int left2 = Math.max(0, 2 * a - r2 - 2);
            int from;
            int to;
            if (r2 > a && r3 > r2 && x[r3] < 0.3 * x[a] && x[left] < 0.3 * x[a] && x[left2] < 0.5 * x[a]) {
                hw[acm] = 2 * (r2 - a);
                int th = (int) Math.round(3 * hw[acm]);
                acm++;
                from = a - th;
                to = a + th;
            } else {
                from = 3 * a - 2 * r3;
                to = 2 * r3 - a;
            }
            for (int j = Math.max(0, from); j <= Math.min(siz - 1, to); j++) {
                x[j] = 0;
            }
        }
        if (acm == 0) {
            return new double[]{0, 0};
        }
        double[] valid = Arrays.copyOf(hw, acm);
        Arrays.sort(valid);
        double median = acm % 2 == 0 ? (valid[acm / 2 - 1] + valid[acm / 2]) / 2 : valid[acm / 2];
        return new double[]{median, valid[0]};
    }

    /** 广义逆 (Moore-Penrose pseudo-inverse) of x. */
    public static double[][] pinv(double[][] x) {
        return pinvMatrix(MatrixUtils.createRealMatrix(x)).getData();
    }

    /** 广义逆 (Moore-Penrose pseudo-inverse) of x. */
    public static RealMatrix pinvMatrix(RealMatrix x) {
        return new SingularValueDecomposition(x).getSolver().getInverse();
    }

    private static double std(double[] x) {
        double avg = 0;
        for (double v : x) {
            avg += v;
        }
        avg /= x.length;
        double total = 0;
        for (double v : x) {
            total += (v - avg) * (v - avg);
        }
        return Math.sqrt(total / (x.length - 1));
    }

    private static double max(double[] x) {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : x) {
            max = Math.max(max, v);
        }
        return max;
    }
}
