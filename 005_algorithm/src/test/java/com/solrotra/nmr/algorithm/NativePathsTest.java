/*
 * Checks the jobs of the algorithm interface that run in the native library, each against input
 * built from closed-form functions so the right answer is known. There are four jobs: baseline
 * estimation and arPLS correction on a spectrum of three Lorentzian lines over a sine-plus-ramp
 * baseline, forward and backward linear prediction on damped complex exponentials, and ADSpLRU
 * inversion of DOSY decays. The noise comes from a seeded Random, so the tolerances hold from run
 * to run. The helper functions are pure, so a test can call one again to get the expected value at
 * any point.
 */
package com.solrotra.nmr.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.BaseLineInfo;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;

import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The jobs that run on the native algorithm library (src/main/native, loaded by LPInterface and
 * NativeADSpLRU from the bundle folders linux64/openblas and linux64/mkl), with known answers.
 */
class NativePathsTest {

	/**
	 * Built per test instance, and JUnit 5 makes a new instance for each test method by default,
	 * so tests share no algorithm state.
	 */
	private final IAlgorithm alg = new AlgorithmFactoryImp().getAlgorithm();

	/** Rolling baseline under three Lorentzian lines of height 1000, 600 and 800, with noise. */
	private static float baseline(int i, int n) {
		// Gives 1.5 sine periods of amplitude 40 plus a ramp from 0 to 20; at i = n/5 this is
		// 40·sin(0.6π) + 4 ≈ 38.0 + 4 = 42.0.
		return (float) (40 * Math.sin(2 * Math.PI * i / n * 1.5) + 20 * i / (double) n);
	}

	private static float[] spectrum(int n) {
		float[] y = new float[n];
		// The fixed seed gives the same unit-variance noise every run, so the error bounds below
		// stay stable.
		Random rnd = new Random(5);
		for (int i = 0; i < n; i++) {
			y[i] = baseline(i, n) + (float) rnd.nextGaussian();
			for (float[] line : new float[][] { { 0.3f, 1000 }, { 0.55f, 600 }, { 0.7f, 800 } }) {
				// Each line is a Lorentzian of half-width w = 6 points centred at line[0]·n: the
				// full height is added at d = 0 and half of it at d = ±6.
				float d = i - line[0] * n, w = 6;
				y[i] += line[1] * w * w / (w * w + d * d);
			}
		}
		return y;
	}

	private static double maxBaselineError(float[] z, int n) {
		double err = 0;
		// Only the middle 80 % is compared (1638 to 14745 for n = 16384), which leaves out the two
		// ends.
		for (int i = n / 10; i < n * 9 / 10; i++) {
			err = Math.max(err, Math.abs(z[i] - baseline(i, n)));
		}
		return err;
	}

	@Test
	void iarplsRecoversAKnownBaselineAndChoosesItsLambda() {
		int n = 16384;
		BaseLineInfo info = alg.getBaseLineInfo1DByIArpls(spectrum(n), 0.0005f, null);
		assertNotNull(info);
		// The chosen lambda comes back in the result's lamada field; the test asks only that it is
		// positive.
		assertTrue(info.lamada > 0);
		assertTrue(maxBaselineError(info.baseLine, n) < 8, "baseline error " + maxBaselineError(info.baseLine, n));
	}

	@Test
	void arplsCorrectionKeepsTheLinesAndRemovesTheBaseline() {
		int n = 16384;
		float[] y = spectrum(n);
		// Works in place: the assertions read y itself afterwards, so the call must overwrite the
		// array with the corrected spectrum.
		alg.autoBaseLineCor1DByArpls(y, 0.1f, 1e8);
		// Index (int)(0.3·16384) = 4915 is 0.2 points from the centre 4915.2, so the line there is
		// about 1000·36/36.04 ≈ 999 before the baseline is taken off.
		assertEquals(1000, y[(int) (0.3 * n)], 30);
		assertEquals(600, y[(int) (0.55 * n)], 30);
		// Index n/5 = 3276 lies about 1639 points from the nearest line, whose tail there is about
		// 0.01, so only the removed baseline (≈ 42) and noise are left.
		assertEquals(0, y[n / 5], 8);
	}

	/** Two damped complex exponentials: the analytic signal LP must continue. */
	private static double[] fid(int t) {
		double re = 0, im = 0;
		// Each row holds frequency in cycles per point, decay constant in points and amplitude; a
		// sum of two damped complex exponentials follows an exact order-2 recurrence, so
		// prediction with more coefficients can continue it to within float rounding.
		for (double[] c : new double[][] { { 0.05, 80, 1 }, { 0.21, 150, 0.5 } }) {
			double a = c[2] * Math.exp(-t / c[1]);
			re += a * Math.cos(2 * Math.PI * c[0] * t);
			im += a * Math.sin(2 * Math.PI * c[0] * t);
		}
		return new double[] { re, im };
	}

	@Test
	void forwardLpExtendsATruncatedFidAlongItsAnalyticContinuation() throws Exception {
		float[][][] data = new float[1][2][256];
		for (int t = 0; t < 256; t++) {
			data[0][0][t] = (float) fid(t)[0];
			data[0][1][t] = (float) fid(t)[1];
		}
		// With these arguments, points 0 to 255 are the input and the result grows to 512 points;
		// the test compares the new half, 256 to 511, with the function itself.
		float[][][] out = alg.lpProcess(data, 1, 1, 16, 0, 255, 256, 511, 0);
		assertEquals(512, out[0][0].length);
		for (int t = 256; t < 512; t++) {
			assertEquals(fid(t)[0], out[0][0][t], 1e-4);
			assertEquals(fid(t)[1], out[0][1][t], 1e-4);
		}
	}

	@Test
	void lpRejectsAnEffectiveRangeThatCannotHoldItsCoefficients() {
		float[][][] data = new float[1][2][64];
		// Same call shape, but the range 0 to 10 holds only 11 points, which the test name says
		// cannot carry 16 coefficients; any Exception type passes.
		assertThrows(Exception.class, () -> alg.lpProcess(data, 1, 1, 16, 0, 10, 64, 100, 0));
	}

	@Test
	void backwardLpRepairsCorruptedFirstPointsOfEach2DColumn() throws Exception {
		// 2D layout: [t1 point][re/im][column]; LP runs along t1 for every column.
		float[][][] data = new float[128][2][3];
		for (int t = 0; t < 128; t++) {
			for (int c = 0; c < 3; c++) {
				// Column c is the same signal scaled by c + 1, so column 1 should be 2·fid and the
				// expected values below double the function.
				data[t][0][c] = (float) (fid(t)[0] * (c + 1));
				data[t][1][c] = (float) (fid(t)[1] * (c + 1));
			}
		}
		// Only the first four points of column 1 are overwritten with 50 and −50; columns 0 and 2
		// stay exact.
		for (int t = 0; t < 4; t++) {
			data[t][0][1] = 50;
			data[t][1][1] = -50;
		}
		float[][][] out = alg.lpProcess(data, 2, 2, 8, 4, 127, 0, 3, 0);
		// The number of t1 points stays at 128; the repaired values replace the corrupted ones in
		// place, not by growing the data.
		assertEquals(128, out.length);
		for (int t = 0; t < 4; t++) {
			assertEquals(fid(t)[0] * 2, out[t][0][1], 1e-4);
			assertEquals(fid(t)[1] * 2, out[t][1][1], 1e-4);
		}
	}

	@Test
	void adsplruSeparatesTwoDiffusionCoefficients() throws Exception {
		// DOSY decays exp(-b D) of two components at D = 2 and D = 8 (grid 0..15), three points.
		int grads = 16, dn = 16;
		double[][] kernel = new double[grads][dn];
		double[][] data = new double[grads][3];
		for (int g = 0; g < grads; g++) {
			double b = 0.02 * g;
			for (int d = 0; d < dn; d++) {
				// Column d of the kernel is the decay for D = d at b = 0.02·g; for example g = 15
				// and d = 8 give exp(−2.4) ≈ 0.091.
				kernel[g][d] = Math.exp(-b * d);
			}
			data[g][0] = 0.4 * kernel[g][2];
			data[g][1] = 0.3 * kernel[g][8];
			// The mixed third point is built but not asserted.
			data[g][2] = 0.2 * kernel[g][2] + 0.2 * kernel[g][8];
		}
		// The result has one row per grid D value (16 rows) and one column per data point, so the
		// peak row of each column is the recovered D, and ±1 grid step is allowed.
		double[][] x = alg.ADSpLRU(data, kernel, 1e-3, 0, 1);
		assertEquals(dn, x.length);
		assertEquals(2, argMax(x, 0), 1);
		assertEquals(8, argMax(x, 1), 1);
	}

	private static int argMax(double[][] x, int col) {
		int k = 0;
		for (int i = 1; i < x.length; i++) {
			// The strict comparison keeps the first index on a tie.
			if (x[i][col] > x[k][col]) {
				k = i;
			}
		}
		return k;
	}
}
