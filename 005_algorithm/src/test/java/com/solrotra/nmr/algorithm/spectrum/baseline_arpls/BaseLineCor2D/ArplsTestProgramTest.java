package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The 2D arPLS test program: its Java path on a synthetic spectrum, and its main without the data
 * file it reads.
 */
class ArplsTestProgramTest {

	@Test
	void arpls2DRemovesAKnownOffsetAndKeepsThePeaks() throws Exception {
		int rows = 48, cols = 512;
		float[][] spec = new float[rows][cols];
		Random rnd = new Random(5);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				double peak = 1000 * Math.exp(-((i - 20) * (i - 20) / 4.0 + (j - 200) * (j - 200) / 9.0));
				spec[i][j] = (float) (100 + 0.05 * j + peak + rnd.nextGaussian());
			}
		}
		// The settings main uses.
		float[][] corrected = BaseLineCor2D.Arpls2D(spec, 0.008f, 1e6, 0.1, 100);

		double offPeak = 0;
		int count = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 300; j < 450; j++) {
				offPeak += corrected[i][j];
				count++;
			}
		}
		assertEquals(0, offPeak / count, 3);
		assertEquals(1000, corrected[20][200], 50);
	}

	@Test
	void mainWithoutItsDataFileFails() {
		assertThrows(FileNotFoundException.class, () -> BaseLineCor2D.main(new String[0]));
	}
}
