/*
 * Checks three routines of WaveletFunctionSet. A level-2 2-D decomposition of an odd-sized matrix,
 * flattened and rebuilt by wdencmp with threshold 0, must return the input. wnoisest must divide
 * the median absolute detail of the chosen level by 0.6745. wbmpen must return the threshold at
 * which the penalised criterion is lowest.
 */
package FenleVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;
import java.util.Random;

import org.junit.jupiter.api.Test;

class WaveletFunctionSetTest {

    @Test
    void decompositionReconstructsOddSizedInputWithZeroThreshold() {
        double[][] x = new double[13][17];
        // A fixed seed keeps the random input the same on every run.
        Random r = new Random(1);
        for (double[] row : x) {
            for (int j = 0; j < row.length; j++) {
                row[j] = r.nextDouble();
            }
        }
        LinkedList<double[][]> C = new LinkedList<>();
        double[][] S = new double[4][2];
        WaveletFunctionSet.MultiWwaveletDecomposition_2D(x, 2, C, S);
        // From the first row down, S holds the sizes of the level-2 approximation, the level-2
        // details, the level-1 details and the input. So the matrices hold 8x9 = 72 and 10x12 =
        // 120 values.
        assertArrayEquals(new double[][] {{8, 9}, {8, 9}, {10, 12}, {13, 17}}, S);
        // There is one approximation matrix plus three detail matrices for each of the two levels.
        assertEquals(7, C.size());

        // Flattened as FenleVel_2D does: matrix by matrix, column by column.
        double[] c = new double[3 * 72 + 3 * 120 + 72];
        int k = 0;
        for (double[][] m : C) {
            for (int j = 0; j < m[0].length; j++) {
                for (double[] row : m) {
                    c[k++] = row[j];
                }
            }
        }
        assertEquals(c.length, k);
        // A threshold of 0 keeps every coefficient, so the rebuilt matrix must match x to
        // rounding.
        double[][] y = WaveletFunctionSet.wdencmp(c, S, 2, 0);
        for (int i = 0; i < x.length; i++) {
            assertArrayEquals(x[i], y[i], 1e-12);
        }
    }

    @Test
    void noiseEstimateUsesTheDetailsOfTheGivenLevel() {
        // A(2) 1x1, level-2 details 1x1 each, level-1 details 1x2 each.
        double[][] S = {{1, 1}, {1, 1}, {1, 2}, {2, 3}};
        // c[0] is the approximation. The level-2 details 1, -3, 2 have a median absolute value of
        // 2. The level-1 absolute values 10 to 60 have a median of (30 + 40) / 2 = 35.
        double[] c = {100, 1, -3, 2, 10, -20, 30, 40, -50, 60};
        assertEquals(2 / 0.6745, WaveletFunctionSet.wnoisest(c, S, 2), 1e-12);
        assertEquals(35 / 0.6745, WaveletFunctionSet.wnoisest(c, S, 1), 1e-12);
    }

    @Test
    void birgeMassartThresholdMinimisesPenalisedCriterion() {
        double[][] S = {{1, 1}, {1, 1}, {2, 2}};
        // Details 10, 4, 0.1 with sigma 1, alpha 2: crit(1)=-93.8, crit(2)=-106.4, crit(3)=-104.0.
        double[] c = {1000, 0.1, -10, 4};
        // The expected threshold 4 is the second-largest absolute detail, where the criterion is
        // lowest.
        assertEquals(4, WaveletFunctionSet.wbmpen(c, S, 1, 2), 0);
    }
}
