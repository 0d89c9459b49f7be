package com.solrotra.nmr.algorithm.spectrum.phase;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;

/**
 * Applies zero- and first-order phase correction in place; all angles are in degrees and are
 * converted with PID180.
 */
public class PhaseAdjust {

	/**
	 * Degrees-to-radians factor, e.g. 90 * PID180 is about 1.5708.
	 */
	private final static float PID180 = (float) (Math.PI / 180.0f);

	/**
	 * Spectrum phase Adjust (algorithm2), integrate <code>deltaPH0</code>
	 * and <code>deltaPH1</code> into the calculation process.
	 * <p>
	 * The adjust result is stored in <code>spectrum</code>.
	 * </p>
	 *
	 * @param spectrum
	 *            the spectrum data under phase adjust
	 * @param deltaPH0
	 *            the absolute <font color="red"><b>0</b></font> order phase to
	 *            adjust
	 * @param deltaPH1
	 *            the relative (to 0th) <font color="red"><b>1</b></font> order
	 *            phase to adjust
	 * @throws IllegalArgumentException
	 *             if the real part and image part are not the same length
	 */
	public static void process(float[] spectrum, float deltaPH0, float deltaPH1) throws IllegalArgumentException {
		// The interleaved array is split into separate real and imaginary arrays, adjusted, then
		// written back, so spectrum itself holds the result.
		float[][] tempData = AlgorithmUtils.complexToReIm(spectrum);
		process(tempData[0], tempData[1], deltaPH0, deltaPH1);
		AlgorithmUtils.reImToComplex(tempData[0], tempData[1], spectrum);
	}

	/**
	 * Spectrum phase Adjust (algorithm2), integrate <code>deltaPH0</code>
	 * and <code>deltaPH1</code> into the calculation process.
	 * <p>
	 * The adjust result is stored in <code>spcReal</code> and
	 * <code>spcImage</code>.
	 * </p>
	 * 
	 * @param spcReal
	 *            the real part to adjust
	 * @param spcImage
	 *            the image part to adjust
	 * @param deltaPH0
	 *            the absolute <font color="red"><b>0</b></font> order phase to
	 *            adjust
	 * @param deltaPH1
	 *            the relative (to 0th) <font color="red"><b>1</b></font> order
	 *            phase to adjust
	 * @throws IllegalArgumentException
	 *             if the real part and image part are not the same length
	 */

	public static void process(float[] spcReal, float[] spcImage, float deltaPH0, float deltaPH1)
			throws IllegalArgumentException {
		process2(spcReal, spcImage, deltaPH0, deltaPH1);
	}

	/**
	 * Arith 2.
	 */
	private static void process2(float[] spcReal, float[] spcImage, float deltaPH0, float deltaPH1) throws IllegalArgumentException {
		if (spcReal.length != spcImage.length) {
			throw new IllegalArgumentException("Image and Real part are not the same length.");
		}
		// Only the zero-order phase is wrapped into [0, 360), so -90 becomes 270 and 360 becomes
		// 0; a full turn therefore counts as no change below. deltaPH1 is not wrapped.
		deltaPH0 = PhaseAdjust.getZph(deltaPH0); // 0 order, needless to
													// deltaPH1
		if (Math.abs(deltaPH0) < 1e-6 && Math.abs(deltaPH1) < 1e-6) { // no need
																		// for
																		// adjust
			return;
		}
		float tempReal = 0, tempImage = 0, sine = 0, cosine = 0;

		// One cos/sin pair per point; the angle grows linearly from deltaPH0 at index 0 to
		// deltaPH0 + deltaPH1 at the last index.
		float[][] sincosdata = calAngleFactor(deltaPH0, deltaPH1, spcReal.length);
		for (int ai = 0; ai < spcReal.length ; ai++) {
			tempReal = spcReal[ai];
			tempImage = spcImage[ai];
			cosine = sincosdata[0][ai]; // cosf(deltaPH);
			sine = sincosdata[1][ai]; // sinf(deltaPH);

			// Multiplies each point by cos - j*sin, rotating it by minus the angle. Both old parts
			// are held in temporaries because each new value needs both.
			spcReal[ai] = (tempReal * cosine + tempImage * sine);
			spcImage[ai] = (tempImage * cosine - tempReal * sine);
		}
	}

	/**
	 * Spectrum phase Adjust, integrate <code>deltaPH0</code> and
	 * <code>deltaPH1</code> into the calculation process.
	 * <p>
	 * The adjust result is stored in <code>spc - real part</code> and
	 * <code>spc - image part</code>.
	 * </p>
	 * 
	 * @param spc
	 *            the spectrum data to adjust. spc[ri][wi] * <br>
	 *            如：<code>spc[0][i - 1]</code> real part (<b>Re + jIm</b>) <br>
	 *            <code>spc[1][i - 1]</code> imaging part (<b>Re + jIm</b>) <br>
	 * @param deltaPH0
	 *            the absolute <font color="red"><b>0</b></font> order phase to
	 *            adjust
	 * @param deltaPH1
	 *            the relative (to 0th) <font color="red"><b>1</b></font> order
	 *            phase to adjust.
	 * @param dimType
	 *            1-dircet; 2-indriect;
	 * @throws IllegalArgumentException
	 *             if the first row of the data is not the same length of real part and image part
	 */
	public static void process(float[][][] spc, float deltaPH0, float deltaPH1, int dimType) throws IllegalArgumentException {
		process2(spc, deltaPH0, deltaPH1, dimType);
	}

	private static void process2(float[][][] spc, float deltaPH0, float deltaPH1, int dimType) throws IllegalArgumentException {
		int rowLen = spc.length;
		// For the indirect dimension the rows [0, _rowLen) pair with rows [_rowLen, 2*_rowLen), so
		// only rowLen / 2 angles are needed; with an odd rowLen the last row is left untouched.
		int _rowLen = rowLen / 2; // 对于一致化谱，相当于 rowLen/2
		// Row 0 must hold exactly two equal-length arrays; its length becomes colLen, which the
		// loop below checks every other row against.
		if (spc[0].length != 2 || spc[0][0].length != spc[0][1].length) {
			throw new IllegalArgumentException("The length of  first row in data is invalid.");
		}
		int colLen = spc[0][0].length;

		// check data
		for (int ai = 1; ai < rowLen; ai++) {
			if (spc[ai][0].length != colLen) {
				throw new IllegalArgumentException("The data columns should have the same length.");
			}
			else if (spc[ai][1].length != colLen) {
				throw new IllegalArgumentException("The data columns should have the same length.");
			}
		}

		deltaPH0 = PhaseAdjust.getZph(deltaPH0); // 0 order, needless to deltaPH1
		if (Math.abs(deltaPH0) < 1e-6 && Math.abs(deltaPH1) < 1e-6) { // no need for adjust
			return;
		}
		float tempR = 0, tempI = 0, tempRR = 0, tempIR = 0, tempRI = 0, tempII = 0, sine = 0, cosine = 0;
		// Direct dimension: the angle depends only on the column, so one factor pair is shared by
		// every row at that column.
		if (dimType == 1) { // direct
			float[][] sincosdata = calAngleFactor(deltaPH0, deltaPH1, colLen);
			for (int ai = 0; ai < colLen; ai++) { // col (FID)
				cosine = sincosdata[0][ai]; // cosf(deltaPH);
				sine = sincosdata[1][ai]; // sinf(deltaPH);
				for (int aj = 0; aj < rowLen; aj++) { // row (1D spec / 2D spec)
					// (PRR+j*PRI)(cos+j*sin) = (PRR*cos+PRI*sin) +
					// j(PRI*cos-PRR*sin);
					tempR = spc[aj][0][ai];
					tempI = spc[aj][1][ai];
					spc[aj][0][ai] = (tempR * cosine + tempI * sine);
					spc[aj][1][ai] = (tempI * cosine - tempR * sine);
				}
			}
		} else { // indirect
			// rows [0, _rowLen) hold the real part, rows [_rowLen, rowLen) the imaginary part
			float[][] sincosdata = calAngleFactor(deltaPH0, deltaPH1, _rowLen);
			for (int ai = 0; ai < colLen; ai++) { // col (1D spec / 2D spec)
				for (int aj = 0; aj < _rowLen; aj++) { // row (FID)
					tempR = spc[aj][0][ai];
					tempI = spc[aj][1][ai];
					tempRR = spc[_rowLen + aj][0][ai];
					tempIR = spc[_rowLen + aj][1][ai];
					cosine = sincosdata[0][aj]; // cosf(deltaPH);
					sine = sincosdata[1][aj]; // sinf(deltaPH);
					// Rows aj act as the real and rows _rowLen + aj as the imaginary partner,
					// separately for plane [0] and plane [1], so four values change per step and
					// all are read before any is written.
					tempRI = tempRR * cosine - tempR * sine;
					tempII = tempIR * cosine - tempI * sine;
					tempR = tempR * cosine + tempRR * sine;
					tempI = tempI * cosine + tempIR * sine;
					spc[aj][0][ai] = tempR;
					spc[aj][1][ai] = tempI;
					spc[_rowLen + aj][0][ai] = tempRI;
					spc[_rowLen + aj][1][ai] = tempII;
				}
			}
		}
	}

	private static float[][] calAngleFactor(float deltaPH0, float deltaPH1, int colNumber) {
		float PH;
		float[][] resuli = new float[2][colNumber];
		// Exact zero test: with no first-order term every point gets the same angle, so cos and
		// sin are computed once.
		if (deltaPH1 == 0) {
			// 常用法
			float cos = (float) Math.cos(PID180 * (deltaPH0));
			float sin = (float) Math.sin(PID180 * (deltaPH0));
			for (int i1 = 0; i1 < colNumber; i1++) {
				resuli[0][i1] = cos;
				resuli[1][i1] = sin;
			}
		} else {
			for (int i1 = 0; i1 < colNumber; i1++) {
				// Linear ramp over the points, e.g. deltaPH0 = 10, deltaPH1 = 90, colNumber = 4
				// gives 10, 40, 70 and 100 degrees.
				PH = deltaPH0 + deltaPH1 * (i1) / (colNumber - 1);
				// (PRR+j*PRI)(cos+j*sin) = (PRR*cos+PRI*sin) +
				// j(PRI*cos-PRR*sin);
				float cos = (float) Math.cos(PID180 * (PH));
				float sin = (float) Math.sin(PID180 * (PH));
				resuli[0][i1] = cos;
				resuli[1][i1] = sin;
			}
		}
		return resuli;
	}

	/**
	 * ph0 should be changed in raltion to ph1
	 */
	public static float getDeltaPH0forPivot(float deltaPH1, int totalLen, int pivot) {
		// Zero-order shift that keeps the phase at index pivot unchanged under deltaPH1, e.g.
		// deltaPH1 = 90, totalLen = 4, pivot = 2 gives -60, and -60 + 90 * 2 / 3 = 0.
		return -pivot * deltaPH1 / (totalLen - 1);
	}

	/**
	 * Wraps an angle into [0, 360) by whole turns, one loop pass per turn; e.g. -450 becomes 270
	 * and 720 becomes 0.
	 */
	public static float getZph(float zph) {
		while (zph < 0) {
			zph = zph + 360;
		}
		while (zph >= 360) {
			zph = zph - 360;
		}
		return zph;
	}

	/**
	 * Clamps the first-order phase to [-360000, 360000] degrees; values inside the range pass
	 * unchanged.
	 */
	public static float getFph(float fph) {
		if (fph < -360000) {
			fph = -360000;
		} else if (fph > 360000) {
			fph = 360000;
		}
		return fph;
	}
}
