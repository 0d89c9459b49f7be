/*
 * Runs FenleVel_2D.calculate on a seeded 64x64 spectrum. The first test checks that each Gaussian
 * peak gives exactly one maximum, at its true centre, and that nothing is reported within two
 * cells of the border. The second test checks that making negative values more negative changes
 * nothing compared with setting them to zero.
 */
package FenleVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class FenleVel_2DTest {

    /**
     * Row and column of each peak centre.
     */
    private static final int[][] PEAKS = {{20, 15}, {40, 45}, {15, 50}};

    /** 64x64 noisy spectrum with Gaussian peaks of height 100, 60 and 30 at PEAKS. */
    private static float[][] spectrum() {
        double[] h = {100, 60, 30};
        float[][] spec = new float[64][64];
        Random r = new Random(7);
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 64; j++) {
                // Uniform noise in [-1, 1).
                double v = r.nextDouble() * 2 - 1;
                for (int p = 0; p < PEAKS.length; p++) {
                    double di = i - PEAKS[p][0];
                    double dj = j - PEAKS[p][1];
                    // Gaussian of variance 4; at distance 2 the height-100 peak is 100*e^-0.5 ≈
                    // 60.7.
                    v += h[p] * Math.exp(-(di * di + dj * dj) / 8.0);
                }
                spec[i][j] = (float) v;
            }
        }
        return spec;
    }

    @Test
    void eachPeakGivesOneMaximumAtItsCentre() throws Exception {
        List<int[]> res = FenleVel_2D.calculate(spectrum(), 2);
        for (int[] p : PEAKS) {
            int near = 0;
            for (int[] q : res) {
                // Any result within two cells of a centre must be that exact cell, and exactly one
                // may exist.
                if (Math.abs(q[0] - p[0]) <= 2 && Math.abs(q[1] - p[1]) <= 2) {
                    assertArrayEquals(p, q);
                    near++;
                }
            }
            assertEquals(1, near);
        }
        for (int[] q : res) {
            // Rows and columns 0, 1, 62 and 63 never appear in the results.
            assertTrue(q[0] >= 2 && q[0] <= 61 && q[1] >= 2 && q[1] <= 61);
        }
    }

    @Test
    void negativeValuesCountAsZero() throws Exception {
        float[][] spec = spectrum();
        float[][] clamped = new float[64][];
        for (int i = 0; i < 64; i++) {
            clamped[i] = spec[i].clone();
            for (int j = 0; j < 64; j++) {
                if (spec[i][j] < 0) {
                    // Already negative cells are pushed 5 lower here and set to 0 in the copy; the
                    // two results must match.
                    spec[i][j] -= 5;
                    clamped[i][j] = 0;
                }
            }
        }
        assertArrayEquals(FenleVel_2D.calculate(clamped, 2).toArray(new int[0][]),
                FenleVel_2D.calculate(spec, 2).toArray(new int[0][]));
    }
}
