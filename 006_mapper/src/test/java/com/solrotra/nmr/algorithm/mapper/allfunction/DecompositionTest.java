/*
 * Checks the field decomposition: term columns are built from random points, and SVDEquation
 * solves for their coefficients. setUp runs once: it writes a nine-row name table (degree, order,
 * name) to a temporary CSV, points the static LegendrePUtil.csvPath at it, and draws 60 points in
 * the cube [−1, 1]³ with seed 7. All tests then share those points and that table path. Further
 * tests compare legendre with closed forms and check how SVDEquation handles rank-deficient and
 * too-short systems.
 */
package com.solrotra.nmr.algorithm.mapper.allfunction;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.algorithm.mapper.util.LegendrePComponent;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.ejml.data.DMatrixRMaj;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecompositionTest {

    @TempDir
    static Path dir;

    static double[] x = new double[60], y = new double[60], z = new double[60];

    @BeforeAll
    static void setUp() throws Exception {
        Path csv = dir.resolve("table_pc_name_index.csv");
        Files.write(csv, Arrays.asList("0,0,z0", "1,0,z1", "1,1,x1", "1,-1,y1", "2,0,z2",
                "2,1,xz", "2,-1,yz", "2,2,x2-y2", "2,-2,xy"));
        // A static setting, so it stays in force for any other class that later runs in the same
        // JVM.
        LegendrePUtil.csvPath = csv.toString();
        Random rnd = new Random(7);
        for (int i = 0; i < x.length; i++) {
            x[i] = rnd.nextDouble() * 2 - 1;
            y[i] = rnd.nextDouble() * 2 - 1;
            z[i] = rnd.nextDouble() * 2 - 1;
        }
    }

    private static DMatrixRMaj columns(List<LegendrePComponent> terms) {
        // One row per point and one column per term (60 × 9 here), read from each term's Bz
        // values.
        DMatrixRMaj shim = new DMatrixRMaj(x.length, terms.size());
        for (int i = 0; i < terms.size(); i++) {
            for (int j = 0; j < x.length; j++) {
                shim.set(j, i, terms.get(i).getBs()[j]);
            }
        }
        return shim;
    }

    /** A field made of known shim shapes is decomposed back into their coefficients. */
    @Test
    void decomposesSyntheticFieldIntoKnownCoefficients() {
        // "unknown" has no row in the table and is dropped, which is why 10 selections give 9
        // terms, in the order of the names that remain.
        List<String> selections = Arrays.asList("z0", "z1", "x1", "y1", "unknown", "z2", "xz", "yz", "x2-y2", "xy");
        List<LegendrePComponent> terms = LegendrePolynomial.calcSVDLegendrePolynomial(x, y, z, selections);
        assertEquals(9, terms.size());

        DMatrixRMaj bz = new DMatrixRMaj(x.length, 1);
        for (int i = 0; i < x.length; i++) {
            double rho2 = x[i] * x[i] + y[i] * y[i];
            // 0.5 multiplies z² − ρ²/2; that is r²·P2(cos θ), the z2 shape. 1.5 multiplies x² −
            // y², so the expected x2-y2 coefficient is 1.5.
            bz.set(i, 0, 5 + 2 * z[i] + 3 * x[i] - 1.5 * y[i] + 0.5 * (z[i] * z[i] - rho2 / 2)
                    + 4 * x[i] * z[i] + 1.5 * (x[i] * x[i] - y[i] * y[i]));
        }
        DMatrixRMaj a = MagneticFieldDecomposition.SVDEquation(columns(terms), bz);

        // The order-1 and 2 tesseral shapes carry the Condon-Shortley sign: x1 = -x, xz = -x*z.
        double[] expected = {5, 2, -3, 1.5, 0.5, -4, 0, 1.5, 0};
        // With 60 points and 9 independent columns the fit is exact, hence the 1e-9 tolerance;
        // each failure message names its term.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], a.get(i, 0), 1e-9, terms.get(i).getName());
        }
    }

    /** Zonal terms 0..n come first, then per order the +m/-m pairs up to m, named from the table. */
    @Test
    void orderAndMaxOrderSelectTerms() {
        // Degree up to 2 and order up to 1 give z0, z1, z2, then the order-1 pairs, 7 terms in
        // all; order-2 terms are left out.
        List<LegendrePComponent> terms = LegendrePolynomial.calcSVDLegendrePolynomial(x, y, z, 2, 1);
        assertEquals(Arrays.asList("z0", "z1", "z2", "x1", "y1", "xz", "yz"),
                terms.stream().map(LegendrePComponent::getName).collect(Collectors.toList()));
        // Index 5 is xz; at point 3 its value must be −x·z, the sign the first test's expected
        // coefficients also rely on.
        assertEquals(-x[3] * z[3], terms.get(5).getBs()[3], 1e-12);
        assertEquals(-y[3] * z[3], terms.get(6).getBs()[3], 1e-12);
    }

    @Test
    void legendreMatchesClosedFormAndRejectsArgumentOutsideUnitInterval() {
        double t = 0.3, s = Math.sqrt(1 - t * t);
        // p[m][0] is the degree-3 term of order m; at t = 0.3 the order-1 value is −1.5·(0.45 −
        // 1)·0.954 ≈ 0.787.
        double[][] p = LegendrePolynomial.legendre(3, t);
        assertEquals((5 * t * t * t - 3 * t) / 2, p[0][0], 1e-12);
        assertEquals(-1.5 * (5 * t * t - 1) * s, p[1][0], 1e-12);
        assertEquals(15 * t * s * s, p[2][0], 1e-12);
        assertEquals(-15 * s * s * s, p[3][0], 1e-12);
        // An argument outside [−1, 1] gives null, not an exception.
        assertNull(LegendrePolynomial.legendre(2, 1.5));
    }

    /** Dependent columns: the zero singular value is skipped and the minimum-norm solution returned. */
    @Test
    void singularSystemGivesMinimumNormSolution() {
        // Both columns are equal (rank 1), so a + b = 2 has infinitely many solutions, and the one
        // of least norm is a = b = 1.
        DMatrixRMaj shim = new DMatrixRMaj(new double[][] {{1, 1}, {2, 2}, {3, 3}});
        DMatrixRMaj a = MagneticFieldDecomposition.SVDEquation(shim, new DMatrixRMaj(new double[][] {{2}, {4}, {6}}));
        assertEquals(1, a.get(0, 0), 1e-12);
        assertEquals(1, a.get(1, 0), 1e-12);
    }

    /** Fewer points than terms is refused by the SVD step. */
    @Test
    void fewerPointsThanTermsIsRefused() {
        // One point against three terms: the SVD step throws IllegalArgumentException.
        DMatrixRMaj shim = new DMatrixRMaj(new double[][] {{1, 2, 3}});
        assertThrows(IllegalArgumentException.class,
                () -> MagneticFieldDecomposition.SVDEquation(shim, new DMatrixRMaj(new double[][] {{14}})));
    }
}
