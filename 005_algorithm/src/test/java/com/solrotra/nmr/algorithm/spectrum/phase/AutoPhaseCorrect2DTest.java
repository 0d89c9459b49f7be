package com.solrotra.nmr.algorithm.spectrum.phase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Automatic 2D phase on a spectrum with a known phase error: its second simplex stage ran out of
 * its 1,000 evaluations while the simplex could not expand.
 */
class AutoPhaseCorrect2DTest {

	@Test
	void autoPhase2DFindsAKnownPhaseError() {
		// 128 rows of 1024 complex points (re, im), four absorptive peaks, error ph0 10, ph1 50.
		int rows = 128, n = 1024;
		int[][] peaks = { { 20, 200 }, { 50, 420 }, { 80, 640 }, { 105, 860 } };
		float[][] data = new float[rows][2 * n];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < n; j++) {
				double re = 0, im = 0;
				for (int[] p : peaks) {
					double height = 1000 * Math.exp(-(i - p[0]) * (i - p[0]) / 8.0), dx = j - p[1];
					re += height * 9 / (9 + dx * dx);
					im += height * 3 * dx / (9 + dx * dx);
				}
				double a = Math.toRadians(10 + 50 * (j + 1.0) / n);
				data[i][2 * j] = (float) (re * Math.cos(a) - im * Math.sin(a));
				data[i][2 * j + 1] = (float) (re * Math.sin(a) + im * Math.cos(a));
			}
		}
		float[] phase = AutoPhaseCorrect2D.autoPhase2D(data);
		assertEquals(10, phase[0], 3);
		assertEquals(50, phase[1], 3);
	}

	@Test
	void autoPhase2DWithOnePeakLeavesThePhase() {
		int rows = 128, n = 1024;
		float[][] data = new float[rows][2 * n];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < n; j++) {
				double height = 1000 * Math.exp(-(i - 64) * (i - 64) / 8.0), dx = j - 500;
				data[i][2 * j] = (float) (height * 9 / (9 + dx * dx));
				data[i][2 * j + 1] = (float) (height * 3 * dx / (9 + dx * dx));
			}
		}
		float[] phase = AutoPhaseCorrect2D.autoPhase2D(data);
		assertEquals(0, phase[0]);
		assertEquals(0, phase[1]);
	}
}
