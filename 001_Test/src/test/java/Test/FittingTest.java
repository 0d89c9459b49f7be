/*
 * Checks the curve-fitting entry points on one noise-free Lorentzian. Since the data is exact,
 * each fit from an offset start must return the true parameters within 1e-6.
 */
package Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import Common.multilorzdFit;

class FittingTest {

    /** One Lorentzian of height 5000, width 3 at 6783.4, sampled at 6753..6813. */
    private static final double[] X = new double[61];
    private static final double[] Y = new double[61];

    static {
        for (int i = 0; i < X.length; i++) {
            X[i] = 6753 + i;
            double d = X[i] - 6783.4;
            // At X = 6783, d = -0.4, so Y = 45000/(0.64+9) ≈ 4668.
            Y[i] = 5000 * 9 / (4 * d * d + 9);
        }
    }

    @Test
    void leastSquareExampleFitsBothPoints() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            LeastSquareExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().trim().split("\\R");
        // The second printed line must parse to 4.0.
        assertEquals(4.0, Double.parseDouble(lines[1]), 1e-6);
    }

    // Both mains read fixed E:\ files, so they run through the fitting methods they call.
    @Test
    void leastSquareMethodRecoversALorentzian() {
        // The start is off in every parameter: height by 1000, width by 1 and centre by 1.4.
        double[] p = new LeastSquareMethod().fitting(new double[]{4000, 4, 6782}, X, Y);
        assertArrayEquals(new double[]{5000, 3, 6783.4}, p, 1e-6);
    }

    @Test
    void multilorzdFitRecoversALorentzianWithinBounds() {
        // The bounds enclose the true {5000, 3, 6783.4}, so the fit can reach it.
        double[] p = multilorzdFit.fit(X, Y, new double[]{4000, 4, 6782},
                new double[]{0, 1.5, 6780}, new double[]{10000, 30, 6786});
        assertArrayEquals(new double[]{5000, 3, 6783.4}, p, 1e-6);
    }
}
