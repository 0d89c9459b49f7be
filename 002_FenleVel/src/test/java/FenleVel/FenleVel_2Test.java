/*
 * Tests FenleVel_2 peak picking on a small grid with a known answer. The initial pick ranks
 * candidates by their 3x3 sum. The second pick keeps the interior maxima, including the tied pair,
 * and leaves out the edge peak.
 */
package FenleVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class FenleVel_2Test {

    /**
     * 10x10 sloping background -(i+j)/100 with peaks 5 at (3,3), 9 at (6,7), a tied pair of 3 at
     * (7,3),(7,4) and 50 at the edge cell (9,0).
     */
    private static double[][] data() {
        double[][] d = new double[10][10];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // The background falls strictly with i+j, so no background cell ties with a
                // neighbour.
                d[i][j] = -(i + j) / 100.0;
            }
        }
        d[3][3] = 5;
        d[6][7] = 9;
        d[7][3] = 3;
        d[7][4] = 3;
        d[9][0] = 50;
        return d;
    }

    @Test
    void findsFullWindowMaximaIncludingTiesButNotEdges() {
        FenleVel_2 f = new FenleVel_2(data(), 2, 1, 1, 1.0, 3);
        double[][] init = f.initPeakPick();
        // The three strongest of four candidates by 3x3 sum, ascending: (7,4), (7,3), (6,7).
        assertEquals(3, init.length);
        // Column 2 is the 3x3 sum: for (7,4), 3+3 plus seven background cells totalling -0.78
        // gives 5.22. (3,3) is left out because its sum, 5-0.48 = 4.52, is the smallest.
        assertArrayEquals(new double[] {3.10, 0, 5.22}, init[0], 1e-9);
        assertArrayEquals(new double[] {3.09, 3.09, 5.31}, init[1], 1e-9);
        assertArrayEquals(new double[] {9.12, 9.12, 7.96}, init[2], 1e-9);

        List<int[]> peaks = f.SecPeakPick(init);
        // The tied pair gives two peaks, and the height-50 cell at (9,0) is absent.
        assertArrayEquals(new int[][] {{3, 3}, {6, 7}, {7, 3}, {7, 4}}, peaks.toArray(new int[0][]));
    }

    @Test
    void tooFewCandidatesForThresTimesN() {
        FenleVel_2 f = new FenleVel_2(data(), 2, 1, 1, 1.2, 4);
        // The first test shows that this grid has only four candidates, and with options 1.2 and 4
        // the initial pick must throw.
        assertThrows(IndexOutOfBoundsException.class, f::initPeakPick);
    }
}
