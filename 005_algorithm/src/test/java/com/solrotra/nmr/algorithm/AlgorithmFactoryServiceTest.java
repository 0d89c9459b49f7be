/*
 * Starts the Activator against a proxy BundleContext and takes the single IAlgorithmFactory that
 * start registers. All tests share one IAlgorithm from it. Each test builds synthetic spectra with
 * a known answer from Lorentzian, Gaussian or sinusoid shapes, with fixed Random seeds. Each test
 * then checks the result within its stated tolerance.
 */
package com.solrotra.nmr.algorithm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D.PeakFlag;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

/**
 * The algorithm factory as the program reaches it: Activator.start registers IAlgorithmFactory,
 * and the IAlgorithm it gives works on synthetic spectra with known answers.
 */
class AlgorithmFactoryServiceTest {

	private static IAlgorithm alg;

	@BeforeAll
	static void startBundle(@TempDir Path dir) throws Exception {
		List<Object[]> registered = new ArrayList<>();
		// Every method returns null. Only the arguments of registerService are kept, with args[0]
		// as the service name and args[1] as the service object.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(
				BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("registerService")) {
						registered.add(args);
					}
					return null;
				});
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			new Activator().start(context);
			// The DLL extraction thread reads user.dir once, when it makes its library folder.
			for (int i = 0; i < 100 && !dir.resolve("library").toFile().isDirectory(); i++) {
				Thread.sleep(20);
			}
		} finally {
			System.setProperty("user.dir", userDir);
		}
		assertEquals(1, registered.size());
		assertEquals(IAlgorithmFactory.class.getName(), registered.get(0)[0]);
		IAlgorithmFactory factory = (IAlgorithmFactory) registered.get(0)[1];
		alg = factory.getAlgorithm();
		// Each getAlgorithm call yields a separate instance.
		assertNotSame(alg, factory.getAlgorithm());
	}

	/** Absorptive Lorentzian of half-width w at c. */
	private static float lorentz(int i, float c, float w) {
		// Height is 1 at c and 0.5 at c ± w. With w = 5, i = c + 5 gives 25 / 50.
		return w * w / (w * w + (i - c) * (i - c));
	}

	private static int argMax(float[] a) {
		int k = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] > a[k]) {
				k = i;
			}
		}
		return k;
	}

	@Test
	void ftOfDecayingCosineGivesPeakAtItsFrequency() {
		int n = 1024;
		float[][][] fid = new float[1][2][n];
		for (int t = 0; t < n; t++) {
			double decay = Math.exp(-t / 150.0);
			// Oscillates at 100 cycles over 1024 points. Row 0 holds the real part and row 1 the
			// imaginary part.
			fid[0][0][t] = (float) (Math.cos(2 * Math.PI * 100 * t / n) * decay);
			fid[0][1][t] = (float) (Math.sin(2 * Math.PI * 100 * t / n) * decay);
		}
		alg.fFT2DTransform(fid, 0, 1);
		// fftshift puts frequency 0 at n/2.
		assertEquals(n / 2 + 100, argMax(fid[0][0]));
	}

	@Test
	void phaseAdjustUndoesAKnownPhase() {
		int n = 512;
		float[] re = new float[n];
		float[] im = new float[n];
		float[] absorption = new float[n];
		double ph = Math.toRadians(60);
		for (int i = 0; i < n; i++) {
			float w = 5, d = i - 200;
			absorption[i] = lorentz(i, 200, w);
			float dispersion = -w * d / (w * w + d * d);
			// absorption + i·dispersion is rotated by 60 degrees, so passing 60 must rotate the
			// real part back to absorption.
			re[i] = (float) (absorption[i] * Math.cos(ph) - dispersion * Math.sin(ph));
			im[i] = (float) (absorption[i] * Math.sin(ph) + dispersion * Math.cos(ph));
		}
		alg.processPhaseAdjust(re, im, 60, 0);
		assertArrayEquals(absorption, re, 1e-4f);
	}

	@Test
	void autoPhaseFindsTheZeroOrderPhase() {
		int n = 4096;
		float[] data = new float[2 * n];
		double ph = Math.toRadians(45);
		Random rnd = new Random(1);
		for (int i = 0; i < n; i++) {
			float a = 0, disp = 0;
			for (int c : new int[] { 1000, 2000, 3000 }) {
				float w = 4, d = i - c;
				a += lorentz(i, c, w) * 1000;
				disp += -w * d / (w * w + d * d) * 1000;
			}
			// Real and imaginary parts are interleaved. Three peaks of height 1000 share the
			// 45-degree phase, with noise of deviation 0.5.
			data[2 * i] = (float) (a * Math.cos(ph) - disp * Math.sin(ph) + rnd.nextGaussian() * 0.5);
			data[2 * i + 1] = (float) (a * Math.sin(ph) + disp * Math.cos(ph) + rnd.nextGaussian() * 0.5);
		}
		// The ph0-only search keeps ph1 fixed through a zero simplex step.
		assertEquals(45, alg.autoPhaseCorrectFor1DPh0(data, true, 0), 1);
	}

	@Test
	void filterBaselineRemovesAKnownOffset() {
		int n = 4096;
		float[] data = new float[n];
		Random rnd = new Random(2);
		for (int i = 0; i < n; i++) {
			data[i] = 50 + lorentz(i, 1500, 5) * 1000 + lorentz(i, 2800, 5) * 600 + (float) rnd.nextGaussian();
		}
		alg.autoBaseLineCorrByFilter(data, true);
		float offPeak = 0;
		for (int i = 200; i < 1000; i++) {
			// Averages 800 points between 200 and 999, away from both peaks. The offset of 50 must
			// go, while the peak at 1500 keeps about 1000.
			offPeak += data[i] / 800;
		}
		assertEquals(0, offPeak, 3);
		assertEquals(1000, data[1500], 30);
	}

	@Test
	void peakPickingFindsKnownPeaks() {
		int n = 4096;
		float[] data = new float[n];
		for (int i = 0; i < n; i++) {
			data[i] = lorentz(i, 300, 4) * 100 + lorentz(i, 1000, 4) * 300 + lorentz(i, 2500, 4) * 200;
		}
		// The data is noiseless, so the apexes must come back exactly, in ascending order.
		assertEquals(Arrays.asList(300, 1000, 2500), alg.peakPickingGetPeaks(data, 0, 10, 0));
	}

	@Test
	void peakPicking2DRanksKnownPeaksByVolume() {
		float[][] spec = new float[64][256];
		Random rnd = new Random(3);
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 256; j++) {
				// Height 1000 at row 20, column 60, and height 500 at row 40, column 180, plus
				// unit noise.
				spec[i][j] = (float) (1000 * Math.exp(-((i - 20) * (i - 20) + (j - 60) * (j - 60)) / 8.0)
						+ 500 * Math.exp(-((i - 40) * (i - 40) + (j - 180) * (j - 180)) / 8.0)
						+ rnd.nextGaussian());
			}
		}
		// peaks[0] is read as row indices and peaks[1] as the matching column indices.
		int[][] peaks = alg.getPeakPicking2D(spec).getPeaks(0, 100, PeakFlag.POSITIVE, 0, 63, 0, 255);
		// Ascending volume: the smaller peak first.
		assertArrayEquals(new int[] { 40, 20 }, peaks[0]);
		assertArrayEquals(new int[] { 180, 60 }, peaks[1]);
	}

	@Test
	void istRebuildsASparseSpectrumFromNonUniformSamples() {
		int n = 256;
		Random rnd = new Random(4);
		List<Integer> picked = new ArrayList<>();
		for (int t = 0; t < n; t++) {
			// The first 8 points are always sampled, and the rest with probability 0.35.
			if (t < 8 || rnd.nextDouble() < 0.35) {
				picked.add(t);
			}
		}
		float[] re = new float[picked.size()];
		float[] im = new float[picked.size()];
		float[] index = new float[picked.size()];
		for (int k = 0; k < picked.size(); k++) {
			int t = picked.get(k);
			double decay = Math.exp(-t / 80.0);
			re[k] = (float) (Math.cos(2 * Math.PI * 20 * t / n) * decay + 0.5 * Math.cos(2 * Math.PI * 90 * t / n) * decay);
			im[k] = (float) (Math.sin(2 * Math.PI * 20 * t / n) * decay + 0.5 * Math.sin(2 * Math.PI * 90 * t / n) * decay);
			index[k] = t;
		}
		float[] spectrum = alg.IST_1D(re, im, index, n, 0.9f, 200);
		// The index is the bin itself, with no n/2 offset. Bin 20 has amplitude 1 and bin 90 has
		// 0.5, so clearing 20 must leave 90 largest.
		assertEquals(20, argMax(spectrum));
		spectrum[20] = 0;
		assertEquals(90, argMax(spectrum));
	}

	@Test
	void ist2DGivesEachRowItsOwnReconstructedFid() throws Exception {
		int n = 128;
		int[] freq = { 10, 40 };
		float[] index = new float[n / 2];
		for (int k = 0; k < index.length; k++) {
			// Gives 64 indices: 0 to 7, then every second point (k = 9 → 10, k = 63 → 118).
			index[k] = k < 8 ? k : 8 + (k - 8) * 2;
		}
		float[][] re = new float[2][index.length];
		float[][] im = new float[2][index.length];
		for (int r = 0; r < 2; r++) {
			for (int k = 0; k < index.length; k++) {
				re[r][k] = (float) Math.cos(2 * Math.PI * freq[r] * index[k] / n);
				im[r][k] = (float) Math.sin(2 * Math.PI * freq[r] * index[k] / n);
			}
		}
		List<float[][]> fid = alg.IST_2D(re, im, index, n, 0.9, 100);
		for (int r = 0; r < 2; r++) {
			// A full, uniformly sampled FID again: its spectrum peaks at the row's frequency.
			float[][][] data = { { fid.get(0)[r].clone(), fid.get(1)[r].clone() } };
			// fid.get(0) gives the real rows and fid.get(1) the imaginary rows. The clones keep
			// the in-place transform from altering fid.
			alg.fFT2DTransform(data, 0, 1);
			assertEquals(n / 2 + freq[r], argMax(data[0][0]));
		}
	}

	@Test
	void icoshiftAlignsAShiftedSpectrumToTheReference() {
		double[][] data = new double[300][2];
		for (int i = 0; i < 300; i++) {
			data[i][0] = 10 * lorentz(i, 150, 4);
			// The reference peak is at 150. Column 1 peaks 12 points later, at 162, and must move
			// to 150.
			data[i][1] = 6 * lorentz(i, 162, 4);
		}
		double[][] aligned = alg.icoshift2(new int[] { 1, 0, 0 }, data, 1, new int[] { 1, 300 });
		int best = 0;
		for (int i = 0; i < 300; i++) {
			if (aligned[i][1] > aligned[best][1]) {
				best = i;
			}
		}
		assertEquals(150, best);
	}

	@Test
	void driftCorrectWithZeroPointsLeavesDataUnchanged() {
		float[] data = { 5, 3, 2, 2 };
		alg.processDriftCorrect(data, 0);
		assertArrayEquals(new float[] { 5, 3, 2, 2 }, data, 0f);
	}

	@Test
	void t1FitErrorIsResidualOverTotalSumOfSquares() {
		double[] x = new double[12];
		double[] y = new double[12];
		Random rnd = new Random(5);
		for (int i = 0; i < x.length; i++) {
			// x doubles every two samples, from 0.1 to about 4.5. y rises from -100 towards 100
			// with time constant 1.5.
			x[i] = 0.1 * Math.pow(2, i / 2.0);
			y[i] = 100 - 200 * Math.exp(-x[i] / 1.5) + rnd.nextGaussian() * 5;
		}
		double[] fit = alg.t1Fit(x, y);
		double mean = Arrays.stream(y).average().getAsDouble();
		double residual = 0, total = 0;
		for (int i = 0; i < y.length; i++) {
			// fit[0..2] are used as A, B and T in A + B·exp(-x/T).
			double d = fit[0] + fit[1] * Math.exp(-x[i] / fit[2]) - y[i];
			residual += d * d;
			total += (y[i] - mean) * (y[i] - mean);
		}
		assertEquals(residual / total, fit[3], 1e-9);
	}

	@Test
	void hyperbolicSecantPowerLevelFollowsItsSweep() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("shapename", "HyperbolicSecant");
		params.put("size", "1000");
		params.put("pulse_length", "1000");
		params.put("rotationAngle", "180");
		params.put("truncationLevel", "1");
		params.put("uFactor", "10");
		// Sweep R = 2u·b·tanh(b)/π with b = acosh(100), so 1000 us sweeps R / 0.001 s.
		double b = Math.log(100 + Math.sqrt(100 * 100 - 1));
		double sweep = 2 * 10 * b * Math.tanh(b) / Math.PI / 0.001;
		double gammaB1 = Math.sqrt(sweep / 2 / Math.PI / 1000 * 1e6) * Math.sqrt(5) * 2.3039;
		double expected = 20 - 20 * Math.log10(250000 / gammaB1 / 10);
		assertEquals(expected, alg.calShapedPlvl(10, 20, params), 1e-6);
	}

	@Test
	void sinCosPowerLevelFollowsItsPhaseAmplitude() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("shapename", "SinCos");
		params.put("size", "1000");
		params.put("pulse_length", "1000");
		params.put("rotationAngle", "180");
		params.put("phaseAmplitudeFactor", "1");
		// Factor 1 sweeps 2π / 0.001 s, so gammaB1 = sqrt(1e6) · 1.2546 · sqrt(5).
		double gammaB1 = 1000 * 1.2546 * Math.sqrt(5);
		double expected = 20 - 20 * Math.log10(250000 / gammaB1 / 10);
		assertEquals(expected, alg.calShapedPlvl(10, 20, params), 1e-6);
	}

	@Test
	void baseline2DRemovesANegativeOffset() {
		float[][] spec = new float[64][256];
		Random rnd = new Random(6);
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 256; j++) {
				// Every point is -50 plus unit noise, so the corrected mean over 64 × 256 points
				// must lie within 1 of zero.
				spec[i][j] = (float) (-50 + rnd.nextGaussian());
			}
		}
		alg.autoBaselineCorrect2D(spec, 5, 0.01f, 0.007f);
		double mean = 0;
		for (float[] row : spec) {
			for (float v : row) {
				mean += v / (64 * 256);
			}
		}
		assertEquals(0, mean, 1);
	}
}
