package com.solrotra.nmr.algorithm;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Without the native algorithm library (not shipped), the JNI paths fail the way their code
 * does, while the paths that need no native call still work.
 */
class NativePathsTest {

	private final AlgorithmImp alg = new AlgorithmImp();

	@Test
	void linearPredictionPassesThroughInMode0AndNeedsTheLibraryOtherwise() throws Exception {
		float[][][] fid = new float[1][2][64];
		assertSame(fid, alg.lpProcess(fid, 0, 1, 8, 10, 60, 0, 4, 0));
		assertThrows(UnsatisfiedLinkError.class, () -> alg.lpProcess(fid, 1, 1, 8, 10, 60, 0, 4, 0));
	}

	@Test
	void oneDimensionalArplsAndAdsplruNeedTheLibrary() {
		float[] spec = new float[1024];
		for (int i = 0; i < spec.length; i++) {
			spec[i] = 10 + (float) Math.exp(-(i - 500) * (i - 500) / 20.0) * 1000;
		}
		assertThrows(UnsatisfiedLinkError.class, () -> alg.getBaseLine1DByArpls(spec, 0.03f, 1e6));
		// The class fails in its static loader, before the native method is reached.
		assertThrows(ExceptionInInitializerError.class,
				() -> alg.ADSpLRU(new double[2][2], new double[2][2], 1, 1, 1));
	}
}
