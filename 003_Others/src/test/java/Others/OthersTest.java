package Others;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Reference selection and peak picking as 030 MetaboUtils uses them: data is [points x spectra],
 * the peak list is picked on the row mean, and a reference is one column (spectrum).
 */
class OthersTest {

    /** [points x 3 spectra]; spectrum c carries a triangle of height h[c] at point p[c]. */
    private static double[][] spectra(int n, int[] p, double[] h) {
        double[][] d = new double[n][p.length];
        for (int c = 0; c < p.length; c++) {
            for (int k = -3; k <= 3; k++) {
                d[p[c] + k][c] = h[c] * (4 - Math.abs(k)) / 4.0;
            }
        }
        return d;
    }

    @Test
    void peakPickOnMeanSpectrumAndReferenceSelection() {
        double[][] data = spectra(300, new int[] {100, 200, 200}, new double[] {9, 3, 6});
        double[][] pl = new PeakPick().peakPick(Functions.getRowMean(data), 0.1);
        // maxima (type 2) at the two peak points, 1-based
        double[][] maxima = Arrays.stream(pl).filter(r -> r[2] == 2).toArray(double[][]::new);
        assertEquals(2, maxima.length);
        assertArrayEquals(new double[] {101, 3, 2}, maxima[0], 1e-12);
        assertArrayEquals(new double[] {201, 3, 2}, maxima[1], 1e-12);
        // the first row is the rising edge next to a point under the threshold
        assertArrayEquals(new double[] {98, 0.75, 1}, pl[0], 1e-12);

        Defref def = new Defref();
        // 1: the spectrum with the largest maximum (column 0)
        assertArrayEquals(column(data, 0), def.defref(1, data));
        // 2 and 4: the mean spectrum
        assertArrayEquals(Functions.getRowMean(data), def.defref(4, data));
        // 3: odd count, the median maximum (6 -> column 2)
        assertArrayEquals(column(data, 2), def.defref(3, data));
    }

    @Test
    void defrefTiesAndEvenMedianTakeTheFirstLowerColumn() {
        double[][] data = spectra(20, new int[] {5, 10, 12, 14}, new double[] {4, 2, 4, 2});
        // largest maximum 4 is held by columns 0 and 2: the first wins
        assertArrayEquals(column(data, 0), new Defref().defref(1, data));
        // even count: sorted maxima 2,2,4,4, lower middle 2 -> first column holding it (1)
        assertArrayEquals(column(data, 1), new Defref().defref(3, data));
        // a target outside 1 to 4 gives zeros, one per point
        assertArrayEquals(new double[20], new Defref().defref(5, data));
    }

    @Test
    void peakPickSkipsBordersAndPointsAtOrUnderThreshold() {
        double[] x = new double[200];
        x[30] = 5;   // inside the 49 leading points
        x[160] = 5;  // inside the 50 trailing points (index 149 is the last read)
        x[100] = 1;  // equal to the threshold
        assertEquals(0, new PeakPick().peakPick(x, 1).length);
        // 99 points read nothing at all
        assertEquals(0, new PeakPick().peakPick(new double[99], -1).length);
        // the last index read is siz - 51
        x[149] = 5;
        assertArrayEquals(new double[] {150, 5, 2}, new PeakPick().peakPick(x, 1)[0]);
    }

    private static double[] column(double[][] d, int c) {
        return Arrays.stream(d).mapToDouble(r -> r[c]).toArray();
    }
}
