/*
 * Checks the GSD pipeline on synthetic spectra of Lorentzians with seeded Gaussian noise, so each
 * run sees the same data and the tolerances stay reproducible. The tests read the result list of
 * GSDAlg: index 0 holds listed peaks with position at [0] and sign at [4], and index 1 holds
 * fitted rows {height, width, centre}. Other tests check segfit on peaks near the array ends,
 * derivatives from sga and sga5, and text printed by two mains.
 */
package GSD;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class GsdTest {

    /** Sum of Lorentzians {height, width, centre} on 1024 points plus Gaussian noise of sd 1. */
    private static float[] spectrum(double[][] peaks, long seed) {
        // A fixed seed keeps the noise identical between runs.
        Random r = new Random(seed);
        float[] s = new float[1024];
        for (int i = 0; i < s.length; i++) {
            double v = r.nextGaussian();
            for (double[] p : peaks) {
                // A peak has its full height at i = centre and half height at centre ± width/2.
                // For example, {200, 20, 300} at i = 310 gives 200*400/(400+400) = 100.
                v += p[0] * p[1] * p[1] / (4 * (i - p[2]) * (i - p[2]) + p[1] * p[1]);
            }
            s[i] = (float) v;
        }
        return s;
    }

    // GSD_2.main reads a fixed E:\ file, so the job runs through GSDAlg and getFitData it calls.
    @Test
    void gsdFindsTwoLorentzians() {
        float[] s = spectrum(new double[][]{{200, 20, 300}, {120, 16, 700}}, 1);
        float[][] fit = GSD_2.GSDAlg(s, new int[]{0, 0, 0, 5, 5}, 0).get(1);
        assertEquals(2, fit.length);
        assertEquals(300, fit[0][2], 1);
        assertEquals(700, fit[1][2], 1);
        assertEquals(200, fit[0][0], 6);
        assertEquals(120, fit[1][0], 4);
        // At 700 the peak at 300 adds only about 200*400/(4*400^2+400) ≈ 0.125, so the summed fit
        // there should equal the second height.
        assertEquals(fit[1][0], GSD_2.getFitData(s.length, fit)[700], 1);
    }

    @Test
    void segmentFitRefinesEveryPeakIncludingTheLast() {
        float[] s = spectrum(new double[][]{{200, 20, 300}, {120, 16, 700}}, 1);
        // Only the first option differs from the test above, and both widths must now lie within
        // 0.4, the last peak included.
        float[][] fit = GSD_2.GSDAlg(s, new int[]{2, 0, 0, 5, 5}, 0).get(1);
        assertEquals(2, fit.length);
        assertEquals(20, fit[0][1], 0.4);
        assertEquals(16, fit[1][1], 0.4);
        assertEquals(120, fit[1][0], 2);
    }

    @Test
    void negativePeaksAreMergedInOrderWithTheirSign() {
        float[] s = spectrum(new double[][]{{200, 20, 300}, {-120, 16, 700}}, 2);
        List<float[][]> res = GSD_2.GSDAlg(s, new int[]{0, 0, 1, 5, 5}, 0);
        float[][] peaks = res.get(0);
        assertEquals(2, peaks.length);
        assertEquals(300, peaks[0][0], 1);
        assertEquals(1, peaks[0][4]);
        assertEquals(700, peaks[1][0], 1);
        assertEquals(-1, peaks[1][4]);
        // The negative peak keeps its sign in the fitted height as well as in column 4.
        assertEquals(-120, res.get(1)[1][0], 4);
    }

    @Test
    void negativePeakIsListedWhenNoPositivePeakPasses() {
        float[] s = spectrum(new double[][]{{60, 20, 300}, {-300, 16, 700}}, 1);
        // With the fourth option at 100, the height-60 peak is dropped while the depth-300 peak is
        // still listed.
        List<float[][]> res = GSD_2.GSDAlg(s, new int[]{0, 0, 1, 100, 5}, 0);
        float[][] peaks = res.get(0);
        assertEquals(1, peaks.length);
        assertEquals(700, peaks[0][0], 1);
        assertEquals(-1, peaks[0][4]);
        assertEquals(-300, res.get(1)[0][0], 5);
    }

    @Test
    void segmentFitTakesPeaksNearEitherEnd() {
        double[] x = new double[200];
        for (int i = 0; i < x.length; i++) {
            // Height 100, width 8, centre 20; the second loop moves the centre to 180, near the
            // other end of the 200 points.
            x[i] = 100 * 64 / (4.0 * (i - 20) * (i - 20) + 64);
        }
        assertArrayEquals(new double[]{100, 8, 20}, SegFitFunc.segfit(new double[][]{{20, 8, 100, 1, 1}}, x, 1, 4)[0], 1e-3);
        for (int i = 0; i < x.length; i++) {
            x[i] = 100 * 64 / (4.0 * (i - 180) * (i - 180) + 64);
        }
        assertArrayEquals(new double[]{100, 8, 180}, SegFitFunc.segfit(new double[][]{{180, 8, 100, 1, 1}}, x, 1, 4)[0], 1e-3);
    }

    @Test
    void smoothingGivesExactDerivativesOfACubic() {
        double[][] x = new double[400][1];
        for (int t = 0; t < x.length; t++) {
            // At t = 200 the cubic is 2600, its first derivative 2+20-12 = 10 and its second
            // 0.1-0.12 = -0.02; each row is compared in the order first derivative, second
            // derivative, value.
            x[t][0] = 1000 + 2 * t + 0.05 * t * t - 1e-4 * t * t * t;
        }
        int t = 200;
        double[] expected = {2 + 0.1 * t - 3e-4 * t * t, 0.1 - 6e-4 * t, x[t][0]};
        assertArrayEquals(expected, SgaAlg.sga(x, 8, 1)[t], 1e-6);
        assertArrayEquals(expected, SgaAlg.sga5(x, 8, 1, 0.1)[t], 1e-6);
    }

    @Test
    void mainsPrintTheirResults() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured and restored in finally, so a failing main cannot leave System.out
        // redirected for later tests.
        System.setOut(new PrintStream(buf, true));
        try {
            SgaAlg.main(new String[0]);
            SegFitFunc.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text.contains("{{0.0,1.0,2.0,3.0},{4.0,5.0,6.0,7.0}}"), text);
        assertTrue(text.contains("[2.0, 2.0, 3.0, 4.0, 5.0, 5.0, 6.0, 67.0, 54.0, 2.0, 234.0, 234.0, 2.0, 234.0]"), text);
    }
}
