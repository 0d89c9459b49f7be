/*
 * Models a shaped pulse as a real amplitude envelope, a complex waveform and its phase, then
 * simulates the resulting magnetisation over a frequency grid. A process method prepares the
 * waveform for the plain, single-offset or multiple-offset path, each also in adiabatic forms: it
 * modulates and normalises the waveform, derives gammaB1 and the 90-degree reference length,
 * measures bandwidth with CalcBandWidthFactor, and records status and needReCalc. The matching
 * calcMxyz method then builds a frequency grid, runs CalcBlochFunction and fills mX, mY, mZ, the
 * phase and the axis. All of this passes through shared fields, so the prepare call must come
 * before its profile call. The phase getters and power-level helpers read the same state.
 */
package com.solrotra.nmr.algorithm.shapekit;

import com.solrotra.nmr.algorithm.shapekit.util.SimpleShapesBandWidth;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.complex.ComplexUtils;
import org.apache.commons.math3.linear.RealMatrix;

public class Shapes {
	protected static final double PI = Math.PI;

	/**
	 * Records which preparation path ran last: both process overloads set NORMAL, the
	 * single-offset methods set SINGLE and the multiple-offset methods set MUTIPLE.
	 */
	public enum ProcessStatus {
		NORMAL, SINGLE, MUTIPLE, COMBINED
	}

	/**
	 * Factor between seconds and microseconds; calcSimpleShapesSweepwidth divides by a pulse
	 * length in us through it.
	 */
	protected static final double IE6 = Math.pow(10, 6);

	/**
	 * Point count that singlePhaseModulation2 uses for its time grid and alignment index; it must
	 * match the length of b1t or b1tu so that method's loops line up.
	 */
	protected int size;

	protected double pulseLength;// unit us

	protected double bandwidthFactor;

	protected double integralFactor;

	protected double rotationAngle;

	protected String excitationMode;

	protected String rotationType;// excitation, inversion, or refocussing

	/**
	 * Offsets in Hz for the multiple-modulation path; calcMxyzMutiple takes their minimum and
	 * maximum to centre its default window.
	 */
	protected double frequencies[];// unit Hz

	protected double sweepWidth;

	protected int amp;// amplitude percentage

	protected double offsetHz;// Hz

	protected double gammaB1;

	protected double corresp_90_square_pulse;

	/**
	 * Profile components filled by the setMxyz helpers and calcMxyzForCombined2. mX comes from row
	 * 1 of the solver matrix and mY from row 0, and mY is negated on the non-adiabatic paths when
	 * a phase array is present.
	 */
	protected double mX[] = null;

	protected double mY[] = null;

	protected double mZ[] = null;

	/**
	 * Phase of the transverse profile in degrees within [0, 360), derived from mX and mY by
	 * setMxyz_Phase2.
	 */
	protected double mxyz_phase[] = null;

	/**
	 * Real amplitude envelope. setB1t(Complex[]) fills it with magnitudes, so after any modulation
	 * step it holds |b1tu| rather than signed values.
	 */
	protected double b1t[] = null;

	/**
	 * Complex waveform after modulation. The process methods that divide by the absolute maximum
	 * leave its largest magnitude at 1.
	 */
	protected Complex b1tu[] = null;

	/**
	 * Phase in radians as returned by getAngle. When non-null it overrides the phase derived from
	 * b1t in the phase-coordinate getters, and it flips the sign of mY in setMxyz.
	 */
	protected double pht[] = null;

	/**
	 * Window used by calcMxyzForCombined2 when the caller passes no range.
	 */
	protected double initCalc_range[] = null;

	/**
	 * Frequency grid in Hz that was last handed to the Bloch solver.
	 */
	protected double freqModule[];

	/**
	 * Value from CalcGammaB1 before it is rescaled to the pulse length. The public calcGamaB1max
	 * overloads and the composite and tanh helpers set it.
	 */
	protected double rb1;

	/**
	 * This field and changeOfPowerLevel are set by calcIntegration, in dB.
	 */
	protected double correspDifference;

	protected double changeOfPowerLevel;

	protected double rFactor;

	private double Integ_ratio_comp_to_square;

	/**
	 * Set true by each process method and cleared by each calcMxyz variant, so callers can tell a
	 * profile is stale after the waveform is prepared again.
	 */
	protected boolean needReCalc = false;

	public double getOffsetHz() {
		return offsetHz;
	}

	/**
	 * Calculator from the last process call. calcMxyz2 takes its time step and the multiple and
	 * single profile methods take its bandwidth factor, so a process method must run first.
	 */
	protected CalcBandWidthFactor calc = null;

	private ProcessStatus status;

	/**
	 * Selects the adiabatic branch of the profile methods. The adiabatic process methods set it,
	 * and nothing in this class sets it back to false.
	 */
	protected boolean isAdiabatic = false;

	/**
	 * Read only by getPhaseCoordinates2: when true, strictly negative degrees are shifted by 360;
	 * when false, an exact 0 is also moved to 360.
	 */
	protected boolean lowToHignFiled = true;

	/**
	 * Prepares a plain shape. It scales the stored envelope by gammaB1, measures the bandwidth
	 * factor with a fourth argument of 10 for excitation and inversion and 5 for refocussing, then
	 * derives sweepWidth from the shape table. Type matching ignores case. Any other type skips
	 * every calculator branch, leaving calc as an earlier call set it, and the bandwidth factor is
	 * then read from that object.
	 */
	protected void process(String shapeName, double pulseLength, String type, boolean isSpecReverse) {
		this.rotationType = type;
		// Amplitudes in the units of gammaB1: an envelope value of 0.5 with gammaB1 2000 gives
		// 1000.
		double b1t[] = getAmplitude();

		// calc bandwidth factor
		if ("excitation".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getExcitation();
		} else if ("inversion".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getInversion();
		} else if ("refocussing".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 5, isSpecReverse);
			calc.getRefocusing();
		}
		setBandwidthFactor(calc.getBandwidthFactor());

		// Stored before calcSimpleShapesSweepwidth runs, because that method divides by this field
		// and not by the parameter.
		this.pulseLength = pulseLength;// us
		this.needReCalc = true;
		calcSimpleShapesSweepwidth(shapeName, type);
		setProcessStatus(ProcessStatus.NORMAL);
	}

	public double[][] calcMxyz(double range[],  boolean isSpecReverse) {
		return calcMxyz2(range, isSpecReverse);
	}

	/**
	 * Computes the profile of a plain shape. The non-adiabatic branch uses signed amplitudes and
	 * the calculator's time step. The adiabatic branch uses magnitudes, a finer grid and a time
	 * step derived from the pulse length.
	 */
	private double[][] calcMxyz2(double range[], boolean isSpecReverse) {
		if (!isAdiabatic) {
			double b1t[] = getAmplitude();
			// With no range given, the window spans plus and minus sweepWidth. A shape missing
			// from the width table therefore keeps whatever sweepWidth held before.
			if (range == null) {
				range = new double[] { -sweepWidth, sweepWidth };
			}
			// Step of one 255th of the span: for plus and minus 4000 Hz that is 8000 / 255, about
			// 31.4 Hz.
			double b1t_range[] = CommonAlgorithm.getDoubleArr(range[0], // in
																		// Hz
					range[1], (range[1] - range[0]) / 255);

			// The time step comes from the calculator built in process, which ties this branch to
			// an earlier process call.
			setMxyz(b1t, pulseLength, b1t_range, calc.getTimeStep(), isSpecReverse);
		} else {// adiabatic
			double b1t[] = getAbsAmplitude();
			double bandwidthFactor = getBandwidthFactor();
			if (range == null) {
				double range0;
				// Default half-width. With no bandwidth factor it is 80 / tp / 2, which gives
				// 40000 Hz for a 1000 us pulse. Otherwise it is 4 * factor / tp / 2, which gives
				// 10000 Hz for factor 5 at 1000 us.
				if (bandwidthFactor == 0) {
					range0 = (80 / (pulseLength * Math.pow(10, -6))) / 2;
				} else {
					range0 = 4 * bandwidthFactor / (pulseLength * Math.pow(10, -6)) / 2;
				}
				range = new double[] { -range0, range0 };
			}
			// Adiabatic profiles use a finer step of one 399th of the span.
			double range_freq[] = CommonAlgorithm.getDoubleArr(range[0], // in
																			// Hz
					range[1], (range[1] - range[0]) / 399);

			// The time step is tp divided by the gaps between samples: 1000 us over 1001 samples
			// gives 1e-6 s. At least two samples are needed.
			setMxyzAdiabatic(b1t, pulseLength, range_freq, (pulseLength * Math.pow(10, -6)) / (b1t.length-1) , isSpecReverse);
		}

		needReCalc = false;
		// Rows are returned in a fixed order: mX, mY, mZ, phase in degrees, frequency axis in Hz.
		// These are the field arrays themselves.
		return new double[][] { mX, mY, mZ, mxyz_phase, freqModule };
	}

	public double[][] calcMxyzForCombined(double range[],  boolean isSpecReverse) {
		return calcMxyzForCombined2(range, isSpecReverse);
	}

	/**
	 * Simulates a combined waveform. Magnitudes are b1t times gammaB1 and phases come from b1tu
	 * times gammaB1. A CalcBandWidthFactor built with the frequency grid and a start vector solves
	 * the evolution, and its mxyz matrix is read row by row.
	 */
	private double[][] calcMxyzForCombined2(double range[], boolean isSpecReverse) {
		if (range == null) {
			range=initCalc_range;
		}

		// initicalze mxyz input parameter
		double m0[][] = { { 0.0 }, { 0.0 }, { 1.0 } };

		double b1t_range[] = CommonAlgorithm.getDoubleArr(range[0],
				range[1], (range[1] - range[0]) / 255);

		double b1t[] = getAbsAmplitude();

		Complex[] b1tt=new Complex[b1t.length];
		// Scaling by a positive gammaB1 leaves each phase unchanged, so pht equals the angle of
		// b1tu. With gammaB1 of 0 every sample is 0, and getAngle returns 0 for each.
		for(int j=0;j< b1tt.length;j++){
			b1tt[j]=b1tu[j].multiply(gammaB1);
		}
		double pht[]=getAngle(b1tt);
		
		// Stored before the calculator is built so that this.pht, which is passed to it, already
		// holds the new phase.
		setPht(pht);

		// This constructor takes the frequency grid and the start vector, and the result is read
		// from its mxyz field below.
		calc = new CalcBandWidthFactor(b1t, this.pht, pulseLength, b1t_range, m0);

		// set mx, my, mz
		setmX(calc.mxyz.getRow(1));

		double my[] = calc.mxyz.getRow(0);
		// The local pht was just computed, so on this path the y row is always negated.
		if(pht != null){
			for (int i = 0; i < my.length; i++) {
				my[i] = -1 * my[i];
			}
		}
		
		
		setmY(my);

		setmZ(calc.mxyz.getRow(2));

		// set frequency module
		setFreqModule(b1t_range);

		// Must follow setmX and setmY, because the phase is derived from those fields.
		setMxyz_Phase();
		needReCalc = false;
		return new double[][] { mX, mY, mZ, mxyz_phase, freqModule };
	}

	/**
	 * Prepares an adiabatic single shape. The magnitudes of b1tu scaled by gammaB1, together with
	 * the current pht, go to an inversion bandwidth calculation with rFactor as its fourth
	 * argument. Then the pulse length is stored and the adiabatic flag is set. b1tu and gammaB1
	 * must already hold values, and the rFactor field is not changed here.
	 */
	protected void process(double pulseLength, double rFactor, boolean isSpecReverse) {
		double b1t[] = getAbsAmplitude(b1tu, getGammaB1());

		// calc bandwidth factor
		calc = new CalcBandWidthFactor(b1t, pht, pulseLength, rFactor, isSpecReverse);
		calc.getInversion();

		setBandwidthFactor(calc.getBandwidthFactor());

		this.pulseLength = pulseLength;// us
		this.needReCalc = true;
		setProcessStatus(ProcessStatus.NORMAL);

		this.isAdiabatic = true;
	}

	/**
	 * Builds a multi-frequency waveform from the real envelope. Each frequency adds a scaled,
	 * phase-ramped copy, and the sum is normalised to a peak magnitude of 1 and stored as b1tu and
	 * as magnitudes in b1t. gammaB1 and the reference length follow from rotationAngle. The
	 * bandwidth is measured on the unmodulated envelope. integralFactor is read before it is reset
	 * to 0, so this order must hold.
	 */
	protected void multipleProcess(double pulseLength, double rotationAngle, double frequencies[], double phases[],
			double scaling[], double initialphase[], String type, boolean isSpecReverse) {
		this.rotationType = type;

		double[] b1tIni = getB1t();
		Complex[] b1ta = multiplePhaseModulation(b1tIni, pulseLength, frequencies, phases, scaling, initialphase,
				isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		// With 1000 us and 90 degrees this is 1 / (0.001 * 4) = 250 Hz, which an integral factor
		// of 0.5 turns into 500.
		double rb1 = (1 / ((pulseLength) * Math.pow(10, -6) * (360 / rotationAngle))) / getIntegralFactor();
		// Multiplies by the frequency count and the peak before normalisation, and divides by the
		// largest scaling as a fraction. Continuing the example, 2 frequencies, a maximum scaling
		// of 100 and a peak of 0.8 give 500 * 2 / 1 * 0.8 = 800.
		double gammaB1 = rb1 * frequencies.length / (CommonAlgorithm.getMaxValue(scaling) / 100)
				* CommonAlgorithm.getAbsMaxValue(b1ta);
		setGammaB1(gammaB1);

		// Same terms in inverse form: 1000 us, factor 0.5, 90 degrees, 2 frequencies, scaling 100
		// and peak 0.8 give 500 / (2 / 1 * 0.8) = 312.5.
		double corresp = (pulseLength * getIntegralFactor() * (90 / rotationAngle) / ((frequencies.length)
				/ (CommonAlgorithm.getMaxValue(scaling) / 100) * CommonAlgorithm.getAbsMaxValue(b1ta)));
		setCorresp_90_square_pulse(corresp);

		// The bandwidth is measured at a fixed 90 or 180 degrees whatever rotationAngle is;
		// inversion and refocussing both use 180.
		double angle = "excitation".equals(type.toLowerCase()) ? 90 : 180;
		rb1 = (1 / ((pulseLength) * Math.pow(10, -6) * (360 / angle))) / getIntegralFactor();
		double[] b1t = getAmplitude(b1tIni, rb1);

		if ("excitation".equals(type.toLowerCase())) {
			// pht here is still the phase held before this call; the modulated phase replaces it
			// only further down.
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getExcitation();
		} else if ("inversion".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getInversion();
		} else if ("refocussing".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 5, isSpecReverse);
			calc.getRefocusing();
		}
		// Both factors are zeroed after use. Later reads of getBandwidthFactor return 0, while
		// calc keeps the measured value that calcMxyzMutiple reads.
		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.frequencies = frequencies;
		needReCalc = true;
		setProcessStatus(ProcessStatus.MUTIPLE);
	}

	/**
	 * Simulates the multi-frequency profile. With no range, the window covers the span of the
	 * frequencies widened on each side by 4 (adiabatic) or 6 (otherwise) times the bandwidth
	 * factor, over tp, over 2. It is then made symmetric about 0 by mirroring the larger end.
	 * Half-width 1000 Hz and frequencies from -3000 to 5000 give [-4000, 6000], which widens to
	 * [-6000, 6000].
	 */
	public double[][] calcMxyzMutiple(double range[],  boolean isSpecReverse) {
		double range_1[] = null;
		if (this.isAdiabatic) {
			if (range == null) {
				double range_0 = 4 * calc.getBandwidthFactor() / (pulseLength * Math.pow(10, -6)) / 2;
				range_1 = new double[] { -range_0 + CommonAlgorithm.getMinValue(frequencies),
						range_0 + CommonAlgorithm.getMaxValue(frequencies) };

				if (Math.abs(range_1[0]) > Math.abs(range_1[1])) {
					range_1[1] = -range_1[0];
				} else {
					range_1[0] = -range_1[1];
				}

				// Checked after the symmetry step, so a zero bandwidth factor replaces the window
				// with plus and minus 100000 Hz even when the frequencies alone span a range.
				if (range_0 == 0) {
					double maxAbsKHz = 100000;
					range_1 = new double[] { -maxAbsKHz, maxAbsKHz };
				}
			} else {
				range_1 = range;
			}
			double range_freq[] = CommonAlgorithm.getDoubleArr(range_1[0], // in
																			// Hz
					range_1[1], (range_1[1] - range_1[0]) / 399);

			// The adiabatic branch runs at 80 percent of the stored gammaB1 and keeps the complex
			// phase, so that setMxyzAdiabaticMultiple can split it again.
			Complex[] b1t = new Complex[b1tu.length];
			double gamaB1max = getGammaB1();
			double changePercentage = 0.8;
			for (int i = 0; i < b1t.length; i++) {
				b1t[i] = b1tu[i].multiply(gamaB1max * changePercentage);
			}

			setMxyzAdiabaticMultiple(b1t, pulseLength, range_freq, (pulseLength * Math.pow(10, -6))/(b1tu.length-1),isSpecReverse);
		} else {
			if (range == null) {
				double range_0 = 6 * calc.getBandwidthFactor() / (pulseLength * Math.pow(10, -6)) / 2;

				range_1 = new double[] { -range_0 + CommonAlgorithm.getMinValue(frequencies),
						range_0 + CommonAlgorithm.getMaxValue(frequencies) };
				if (Math.abs(range_1[0]) > Math.abs(range_1[1])) {
					range_1[1] = -range_1[0];
				} else {
					range_1[0] = -range_1[1];
				}

				if (range_0 == 0) {
					double maxAbsKHz = 100000;
					range_1 = new double[] { -maxAbsKHz, maxAbsKHz };
				}
			} else {
				range_1 = range;
			}
			double range_freq[] = CommonAlgorithm.getDoubleArr(range_1[0], // in
																			// Hz
					range_1[1], (range_1[1] - range_1[0]) / 399);

			// The non-adiabatic branch passes only magnitudes; the phase reaches the solver
			// through the pht field set by the process method.
			setMxyzAdiabatic(getMutipleAmplitude(), pulseLength, range_freq, (pulseLength * Math.pow(10, -6))/(b1tu.length-1), isSpecReverse);
		}
		needReCalc = false;
		return new double[][] { mX, mY, mZ, mxyz_phase, freqModule };
	}

	/**
	 * Multi-frequency variant for adiabatic shapes whose complex waveform is already in b1tu.
	 * After modulation and normalisation, gammaB1 is taken from the unmodulated waveform at a 1000
	 * us reference and scaled by 1000 / pulseLength: a reference value of 5000 at 2000 us gives
	 * 2500. Only the three listed type names compute it; any other type leaves rb1, and so
	 * gammaB1, at 0.
	 */
	protected void adiabaticMultipleProcess(String type, double pulseLength, double rotationAngle, double sweepwidth,
			double frequencies[], double phases[], double scaling[], double initialphase[], boolean isSpecReverse) {

		Complex[] b1tIni = getB1tu();
		Complex[] b1ta = multiplePhaseModulation(b1tIni, pulseLength, frequencies, phases, scaling, initialphase,
				isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		double rb1 = 0;
		if ("hypsec".equals(type) || "sincos".equals(type) || "smoothedchirp".equals(type)) {
			rb1 = calcGamaB1max(1000 * Math.pow(10, -6), pulseLength, b1tIni);
		}
		double gammaB1max = rb1 * 1000 / pulseLength;
		setGammaB1(rb1 * 1000 / pulseLength);

		// Reference length is 2.5e5 over gammaB1: a gammaB1 of 2500 gives 100.
		double corresp = (2.5 * Math.pow(10, 5)) / gammaB1max;
		setCorresp_90_square_pulse(corresp);

		// The bandwidth is measured on the unmodulated magnitudes with sweepwidth as the fourth
		// argument, while pht is still the previous phase.
		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, gammaB1max), pht, pulseLength, sweepwidth, isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.frequencies = frequencies;
		needReCalc = true;
		setProcessStatus(ProcessStatus.MUTIPLE);
		isAdiabatic = true;
	}

	/**
	 * Multi-frequency variant whose gammaB1 comes from a reference composite waveform of the given
	 * size at 3000 us and 60000 Hz, rescaled to the real pulse by calcGamaB1maxForCompositeSmooth.
	 * The remaining steps match adiabaticMultipleProcess.
	 */
	protected void adiabaticMultipleProcessForCompositeSmooth(String type, double size, double pulseLength,
			double rotationAngle, double sweepwidth, double frequencies[], double phases[],
			double percentageToBeSmoothed, double scaling[], double initialphase[], boolean isSpecReverse) {
		Complex[] b1tIni = getB1tu();
		Complex[] b1ta = multiplePhaseModulation(b1tIni, pulseLength, frequencies, phases, scaling, initialphase,
				isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		// gammaB1 is recomputed only for the checked type name. Otherwise the value set earlier
		// stays and drives the reference length and the bandwidth amplitudes below.
		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForCompositeSmooth(size, 3000, 1000 * 60, percentageToBeSmoothed);
			calcGamaB1maxForCompositeSmooth(b1ttry, 3000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}

		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.frequencies = frequencies;
		needReCalc = true;
		setProcessStatus(ProcessStatus.MUTIPLE);
		isAdiabatic = true;
	}

	/**
	 * Builds a three-segment waveform: a quarter-length segment, a middle segment for the
	 * remainder, then the first segment again. Each segment has edges rounded by a sine over the
	 * given percentage and a quadratic phase, and the middle one has twice the curvature. With
	 * size 1000 and 10 percent, the segments are 250, 500 and 250 long, and each outer segment
	 * rounds 25 points at each end.
	 */
	private Complex[] getB1ttryForCompositeSmooth(double size, double pulseLength, double sweepwidth,
			double percentageToBeSmoothed) {
		// Passing through a string and cutting at the decimal point truncates the ceiling:
		// ceil(1000 / 4) = 250.0 becomes 250.
		String str = Double.toString(Math.ceil(size / 4));
		int size1 = Integer.valueOf(str.substring(0, str.indexOf(".")));
		double time1[] = CommonAlgorithm.getDoubleArr(0, 1, 1 / ((double) size1 - 1));
		double b1tPart1[] = new double[size1];
		int smoothSize = (int) Math.round(size1 * percentageToBeSmoothed / 100);
		double[] setStep = CommonAlgorithm.getDoubleArr(0, Math.PI, Math.PI / (2 * smoothSize - 1));
		double[] functionSmooth = new double[setStep.length];
		for (int i = 0; i < functionSmooth.length; i++) {
			functionSmooth[i] = Math.sin(setStep[i]);
		}
		// Tail samples continue from smoothSize, so they read the falling half of the sine table
		// while the head read the rising half.
		int index = smoothSize;
		for (int i = 0; i < b1tPart1.length; i++) {
			if (i < smoothSize) {// 这里要注意是<而不是<=，不能多算了！平滑只是2*smoothSize
				b1tPart1[i] = functionSmooth[i];
			} else if (i >= b1tPart1.length - smoothSize) {
				b1tPart1[i] = functionSmooth[index];
				index++;
			} else {
				b1tPart1[i] = 1.0;
			}
		}
		double[] phtPart1 = new double[time1.length];
		for (int i = 0; i < phtPart1.length; i++) {
			// Quadratic phase centred on the segment midpoint. With sweepwidth 60000 and
			// pulseLength 3000 the factor is 45, so the ends reach pi * 45 * 0.25, about 35.3 rad.
			phtPart1[i] = (Math.PI) * getrFactorForCompositeSmooth(sweepwidth, pulseLength) * Math.pow(time1[i] - 0.5, 2);
		}

		// The middle length is what remains after the two outer segments: 1000 - 2 * 250 = 500.
		str = Double.toString(size - size1 * 2);
		int size2 = Integer.valueOf(str.substring(0, str.indexOf(".")));
		double time2[] = CommonAlgorithm.getDoubleArr(0, 1, 1 / ((double) size2 - 1));
		double b1tPart2[] = new double[size2];
		smoothSize = (int) Math.round(size2 * percentageToBeSmoothed / 100);
		setStep = CommonAlgorithm.getDoubleArr(0, Math.PI, Math.PI / (2 * smoothSize - 1));
		functionSmooth = new double[setStep.length];
		for (int i = 0; i < functionSmooth.length; i++) {
			functionSmooth[i] = Math.sin(setStep[i]);
		}
		index = smoothSize;
		for (int i = 0; i < b1tPart2.length; i++) {
			if (i < smoothSize) {// 这里要注意是<而不是<=，不能多算了！平滑只是2*smoothSize
				b1tPart2[i] = functionSmooth[i];
			} else if (i >= b1tPart2.length - smoothSize) {
				b1tPart2[i] = functionSmooth[index];
				index++;
			} else {
				b1tPart2[i] = 1;
			}
		}
		double[] phtPart2 = new double[time2.length];
		for (int i = 0; i < phtPart2.length; i++) {
			// Twice the phase curvature of the outer segments.
			phtPart2[i] = (2 * Math.PI) * getrFactorForCompositeSmooth(sweepwidth, pulseLength) * Math.pow(time2[i] - 0.5, 2);
		}

		// Concatenation order is outer, middle, outer, and the phase array below uses the same
		// layout, so samples stay paired.
		double b1t[] = new double[b1tPart1.length * 2 + b1tPart2.length];
		System.arraycopy(b1tPart1, 0, b1t, 0, b1tPart1.length);
		System.arraycopy(b1tPart2, 0, b1t, b1tPart1.length, b1tPart2.length);
		System.arraycopy(b1tPart1, 0, b1t, b1tPart1.length + b1tPart2.length, b1tPart1.length);

		double pht0[] = new double[phtPart1.length * 2 + phtPart2.length];
		System.arraycopy(phtPart1, 0, pht0, 0, phtPart1.length);
		System.arraycopy(phtPart2, 0, pht0, phtPart1.length, phtPart2.length);
		System.arraycopy(phtPart1, 0, pht0, phtPart1.length + phtPart2.length, phtPart1.length);

		Complex b1tu[] = new Complex[pht0.length];

		for (int i = 0; i < b1tu.length; i++) {
			// Complex(-1).sqrt() is i, so each sample becomes amplitude times exp(i * phase).
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
		}
		b1tu = CommonAlgorithm.getNormalizedResults(b1tu);
		return b1tu;
	}

	/**
	 * Sweep times a quarter of the pulse in seconds: 60000 Hz and 3000 us give 60000 * 750e-6 =
	 * 45.
	 */
	private double getrFactorForCompositeSmooth(double sweepwidth, double pulseLength) {
		double lengthForBasicElem = pulseLength / 4;
		return sweepwidth * lengthForBasicElem * Math.pow(10, -6);
	}

	/**
	 * Same flow as adiabaticMultipleProcessForCompositeSmooth. Here the reference is a tanh/tan
	 * waveform of the given size at 1000 us and 400000 Hz, and calcGamaB1maxForTanhtan rescales
	 * gammaB1.
	 */
	protected void adiabaticMultipleProcessForTanhtan(String type, double size, double pulseLength,
			double rotationAngle, double sweepwidth, double frequencies[], double phases[], double xi, double tanK,
			double scaling[], double initialphase[], boolean isSpecReverse) {
		Complex[] b1tIni = getB1tu();
		Complex[] b1ta = multiplePhaseModulation(b1tIni, pulseLength, frequencies, phases, scaling, initialphase,
				isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForTanhtan(size, 1000, 400000, xi, tanK);
			calcGamaB1maxForTanhtan(b1ttry, 1000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}

		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);
		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.frequencies = frequencies;
		needReCalc = true;
		setProcessStatus(ProcessStatus.MUTIPLE);
		isAdiabatic = true;
	}

	/**
	 * Tanh amplitude that rises to the midpoint and falls symmetrically, with a log-cosine phase
	 * using K = atan(tanK), passed through CommonAlgorithm.getNormalizedResults. With xi 10 the
	 * amplitude at a quarter of tp is tanh(5), close to 1, and at time 0 it is 0. The loops index
	 * the grid by the length of b1t, which is (int) size.
	 */
	private Complex[] getB1ttryForTanhtan(double size, double pulseLength, double sweepwidth, double xi, double tanK) {
		double tp = pulseLength * Math.pow(10, -6);
		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

		double b1t[] = new double[(int)size];
		for (int i = 0; i < b1t.length; i++) {
			if (time[i] >= 0 && time[i] <= 0.5 * tp) {
				b1t[i] = Math.tanh(2 * xi * time[i] / tp);
			} else {
				b1t[i] = Math.tanh(2 * xi * (1 - time[i] / tp));
			}
		}

		// The bracketed log term is 0 at the midpoint, where the cosine ratio is 1 / cos K, and
		// ln(cos K) at both ends. So the phase is 0 mid-pulse and largest at the edges.
		double K = Math.atan(tanK);
		double pht0[] = new double[time.length];
		for (int i = 0; i < pht0.length; i++) {
			pht0[i] = -(sweepwidth * pulseLength * Math.pow(10, -6)) * Math.PI / 2 / K / tanK
					* (Math.log(Math.cos(K)) + Math.log(Math.cos(K * (2 * time[i] / tp - 1)) / Math.cos(K)));
		}

		Complex b1tu[] = new Complex[pht0.length];

		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
		}
		b1tu = CommonAlgorithm.getNormalizedResults(b1tu);

		return b1tu;
	}

	/**
	 * Same flow as the tanh/tan variant, with the reference built by getB1ttryForWurst from
	 * powerIndex. Its rescaling also goes through calcGamaB1maxForTanhtan, so the 400 divisor
	 * applies here too.
	 */
	protected void adiabaticMultipleProcessForWurst(String type, double size, double pulseLength, double rotationAngle,
			double sweepwidth, double powerIndex, double rFactor, double frequencies[], double phases[],
			double scaling[], double initialphase[], boolean isSpecReverse) {

		Complex[] b1tIni = getB1tu();
		Complex[] b1ta = multiplePhaseModulation(b1tIni, pulseLength, frequencies, phases, scaling, initialphase,
				isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForWurst(size, 1000, 400000, powerIndex);
			calcGamaB1maxForTanhtan(b1ttry, 1000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}

		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.frequencies = frequencies;
		needReCalc = true;
		setProcessStatus(ProcessStatus.MUTIPLE);
		isAdiabatic = true;
	}

	/**
	 * Amplitude 1 - |sin(pi (t - 0.5))|^powerIndex on a unit time grid, which is 1 at the midpoint
	 * and 0 at both ends. The phase is pi * sweep * length * 1e-6 * (t - 0.5)^2; with 400000 Hz
	 * and 1000 us the ends reach 400 pi * 0.25 = 100 pi. Unlike the other builders, this result is
	 * not passed through getNormalizedResults.
	 */
	protected Complex[] getB1ttryForWurst(double size, double pulseLength, double sweepwidth, double powerIndex) {
		double time[] = CommonAlgorithm.getDoubleArr(0, 1, 1 / (size - 1));
		double b1t[] = new double[time.length];
		double pht[] = new double[time.length];
		Complex b1tu[] = new Complex[time.length];

		for (int i = 0; i < b1t.length; i++) {
			b1t[i] = 1 - Math.pow(Math.abs(Math.sin(Math.PI * (time[i] - 0.5))), powerIndex);
			pht[i] = (Math.PI) * (sweepwidth * pulseLength * Math.pow(10, -6)) * Math.pow(time[i] - 0.5, 2);
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt().multiply(new Complex(pht[i]))).exp());
		}

		return b1tu;
	}

	/**
	 * Shifts the real envelope to one offset frequency with a linear phase ramp, storing the
	 * result as b1tu and as magnitudes in b1t. gammaB1 and the reference length follow from
	 * rotationAngle and the integral factor: 1000 us, factor 0.5 and 90 degrees give gammaB1 250 /
	 * 0.5 = 500 and a reference of 500. Unlike multipleProcess, this keeps the integral factor and
	 * stores the measured bandwidth factor.
	 */
	protected void singleProcess(double pulseLength, double rotationAngle, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
		this.rotationType = type;
		// The stored offsetHz is this negated value, so getOffsetHz returns the opposite sign of
		// the argument.
		offsetHz = -offsetHz;

		double[] b1tIni = getB1t();

		Complex[] b1tu = singlePhaseModulation(b1tIni, pulseLength, offsetHz, offset_phase_alignment,
				initialOffsetPhase, isSpecReverse);
		setB1tu(b1tu);

		setB1t(b1tu);

		double gammaB1 = (1 / ((pulseLength) * Math.pow(10, -6) * (360 / rotationAngle))) / getIntegralFactor();
		setGammaB1(gammaB1);

		double corresp = (pulseLength * getIntegralFactor() * (90 / rotationAngle));
		setCorresp_90_square_pulse(corresp);

		double angle = "excitation".equals(type.toLowerCase()) ? 90 : 180;
		double rb1 = (1 / ((pulseLength) * Math.pow(10, -6) * (360 / angle))) / getIntegralFactor();
		double[] b1t = getAmplitude(b1tIni, rb1);

		if ("excitation".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getExcitation();
		} else if ("inversion".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 10, isSpecReverse);
			calc.getInversion();
		} else if ("refocussing".equals(type.toLowerCase())) {
			calc = new CalcBandWidthFactor(b1t, pht, pulseLength, 5, isSpecReverse);
			calc.getRefocusing();
		}
		setBandwidthFactor(calc.getBandwidthFactor());

		// The phase of the shifted waveform replaces pht only after the bandwidth calculation,
		// which ran on the previous phase.
		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.offsetHz = offsetHz;
		needReCalc = true;
		setProcessStatus(ProcessStatus.SINGLE);
	}

	public double[][] calcMxyzSingle(double range[], boolean isSpecReverse) {
		return calcMxyzSingle2(range, isSpecReverse);
	}

	/**
	 * Single-offset counterpart of calcMxyzMutiple, with the default window centred on offsetHz
	 * instead of the frequency span. A half-width of 2000 Hz and an offset of -500 give [-2500,
	 * 1500], mirrored to [-2500, 2500]. The adiabatic branch uses the full gammaB1, not 80
	 * percent.
	 */
	private double[][] calcMxyzSingle2(double range[], boolean isSpecReverse) {

		double range_1[] = null;
		if (this.isAdiabatic) {
			if (range == null) {
				double range_0 = 4 * calc.getBandwidthFactor() / (pulseLength * Math.pow(10, -6)) / 2;
				range_1 = new double[] { -range_0 + offsetHz, range_0 + offsetHz };

				if (Math.abs(range_1[0]) > Math.abs(range_1[1])) {
					range_1[1] = -range_1[0];
				} else {
					range_1[0] = -range_1[1];
				}

				if (range_0 == 0) {
					double maxAbsKHz = 100000;
					range_1 = new double[] { -maxAbsKHz, maxAbsKHz };
				}
			} else {
				range_1 = range;
			}
			double range_freq[] = CommonAlgorithm.getDoubleArr(range_1[0], // in
																			// Hz
					range_1[1], (range_1[1] - range_1[0]) / 399);

			Complex[] b1t = new Complex[b1tu.length];
			double gamaB1max = getGammaB1();
			for (int i = 0; i < b1t.length; i++) {
				b1t[i] = b1tu[i].multiply(gamaB1max);
			}
			setMxyzAdiabaticMultiple(b1t, pulseLength, range_freq, (pulseLength * Math.pow(10, -6))/(b1tu.length-1), isSpecReverse);
		} else {
			if (range == null) {
				double range_0 = 6 * calc.getBandwidthFactor() / (pulseLength * Math.pow(10, -6)) / 2;
				range_1 = new double[] { -range_0 + offsetHz, range_0 + offsetHz };

				if (Math.abs(range_1[0]) > Math.abs(range_1[1])) {
					range_1[1] = -range_1[0];
				} else {
					range_1[0] = -range_1[1];
				}

				if (range_0 == 0) {
					double maxAbsKHz = 100000;
					range_1 = new double[] { -maxAbsKHz, maxAbsKHz };

				}

			} else {
				range_1 = range;
			}
			double range_freq[] = CommonAlgorithm.getDoubleArr(range_1[0], // in
																			// Hz
					range_1[1], (range_1[1] - range_1[0]) / 399);

			setMxyzAdiabatic(getMutipleAmplitude(), pulseLength, range_freq, (pulseLength * Math.pow(10, -6))/(b1tu.length-1), isSpecReverse);

		}
		needReCalc = false;
		return new double[][] { mX, mY, mZ, mxyz_phase, freqModule };
	}

	/**
	 * Single-offset counterpart of adiabaticMultipleProcess. The complex waveform in b1tu gets the
	 * offset ramp and is normalised to a peak of 1. gammaB1 comes from the unmodulated waveform
	 * scaled by 1000 / pulseLength for the three listed type names, and is 0 for any other type.
	 */
	protected void adiabaticSingleProcess(String type, double pulseLength, double rotationAngle, double sweepwidth,
			double offsetHz, double offset_phase_alignment, double initialOffsetPhase, boolean isSpecReverse) {

		offsetHz = -offsetHz;

		Complex[] b1tIni = getB1tu();

		Complex[] b1ta = singlePhaseModulation(b1tIni, pulseLength, offsetHz, offset_phase_alignment,
				initialOffsetPhase, isSpecReverse);
		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		double rb1 = 0;
		if ("hypsec".equals(type) || "sincos".equals(type) || "smoothedchirp".equals(type)) {
			rb1 = calcGamaB1max(1000 * Math.pow(10, -6), pulseLength, b1tIni);
		}
		double gammaB1max = rb1 * 1000 / pulseLength;
		setGammaB1(gammaB1max);

		double corresp = (2.5 * Math.pow(10, 5)) / gammaB1max;
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, gammaB1max), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.offsetHz = offsetHz;
		needReCalc = true;
		setProcessStatus(ProcessStatus.SINGLE);
		isAdiabatic = true;
	}

	/**
	 * Single-offset counterpart of adiabaticMultipleProcessForCompositeSmooth, using the same
	 * reference composite waveform for gammaB1.
	 */
	protected void adiabaticSingleProcessForCompositeSmooth(String type, double size, double pulseLength,
			double rotationAngle, double sweepwidth, double offsetHz, double offset_phase_alignment,
			double percentageToBeSmoothed, double initialOffsetPhase, boolean isSpecReverse) {

		offsetHz = -offsetHz;

		Complex[] b1tIni = getB1tu();

		Complex[] b1ta = singlePhaseModulation(b1tIni, pulseLength, offsetHz, offset_phase_alignment,
				initialOffsetPhase, isSpecReverse);

		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForCompositeSmooth(size, 3000, 1000 * 60, percentageToBeSmoothed);
			calcGamaB1maxForCompositeSmooth(b1ttry, 3000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}
		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.offsetHz = offsetHz;
		needReCalc = true;
		setProcessStatus(ProcessStatus.SINGLE);
		isAdiabatic = true;
	}

	/**
	 * Single-offset counterpart of adiabaticMultipleProcessForTanhtan, using the same tanh/tan
	 * reference for gammaB1.
	 */
	protected void adiabaticSingleProcessForTanhtan(String type, double size, double pulseLength, double rotationAngle,
			double sweepwidth, double offsetHz, double offset_phase_alignment, double xi, double tanK,
			double initialOffsetPhase, boolean isSpecReverse) {
		offsetHz = -offsetHz;

		Complex[] b1tIni = getB1tu();

		Complex[] b1ta = singlePhaseModulation(b1tIni, pulseLength, offsetHz, offset_phase_alignment,
				initialOffsetPhase, isSpecReverse);
		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForTanhtan(size, 1000, 400000, xi, tanK);
			calcGamaB1maxForTanhtan(b1ttry, 1000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}

		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.offsetHz = offsetHz;
		needReCalc = true;
		setProcessStatus(ProcessStatus.SINGLE);
		isAdiabatic = true;
	}

	/**
	 * Single-offset counterpart of adiabaticMultipleProcessForWurst, rescaled through
	 * calcGamaB1maxForTanhtan.
	 */
	protected void adiabaticSingleProcessForWurst(String type, double size, double pulseLength, double rotationAngle,
			double sweepwidth, double offsetHz, double offset_phase_alignment, double powerIndex,
			double initialOffsetPhase, boolean isSpecReverse) {
		offsetHz = -offsetHz;

		Complex[] b1tIni = getB1tu();

		Complex[] b1ta = singlePhaseModulation(b1tIni, pulseLength, offsetHz, offset_phase_alignment,
				initialOffsetPhase, isSpecReverse);
		double maxValue = CommonAlgorithm.getAbsMaxValue(b1ta);
		Complex[] b1tu = new Complex[b1ta.length];
		for (int i = 0; i < b1tu.length; i++) {
			b1tu[i] = b1ta[i].divide(new Complex(maxValue));
		}
		setB1tu(b1tu);

		setB1t(b1tu);

		if ("compositesmoothedchirp".equals(type) || "".equals(type) || "".equals(type)) {
			Complex[] b1ttry = getB1ttryForWurst(size, 1000, 400000, powerIndex);
			calcGamaB1maxForTanhtan(b1ttry, 1000 * Math.pow(10, -6), pulseLength, sweepwidth);
		}

		double corresp = (2.5 * Math.pow(10, 5)) / getGammaB1();
		setCorresp_90_square_pulse(corresp);

		calc = new CalcBandWidthFactor(getAbsAmplitude(b1tIni, getGammaB1()), pht, pulseLength, sweepwidth,
				isSpecReverse);

		calc.getInversion();

		setBandwidthFactor(0);
		setIntegralFactor(0);

		pht = getAngle(b1tu);
		setPht(pht);
		this.pulseLength = pulseLength;
		this.offsetHz = offsetHz;
		needReCalc = true;
		setProcessStatus(ProcessStatus.SINGLE);
		isAdiabatic = true;
	}

	/**
	 * Signed amplitudes: the stored envelope times gammaB1, returned in a new array.
	 */
	protected double[] getAmplitude() {
		double amp[] = new double[b1t.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = b1t[j] * gammaB1;
		}
		return amp;
	}

	/**
	 * Same scaling for a given envelope and factor; the process methods use it to measure
	 * bandwidth at a fixed rotation.
	 */
	protected double[] getAmplitude(double[] b1t, double gammaB1) {
		double amp[] = new double[b1t.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = b1t[j] * gammaB1;
		}
		return amp;
	}

	/**
	 * Magnitudes of the stored envelope times gammaB1; this feeds the adiabatic solver, which
	 * receives the phase separately.
	 */
	protected double[] getAbsAmplitude() {
		double amp[] = new double[b1t.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = Math.abs(b1t[j] * gammaB1);
		}
		return amp;
	}

	protected double[] getComplexAbs(Complex[] data) {
		double amp[] = new double[data.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = data[j].abs();
		}
		return amp;
	}

	/**
	 * Magnitudes after scaling the complex samples. With a factor of 1 this gives plain
	 * magnitudes, which the reference gammaB1 calculations use.
	 */
	protected double[] getAbsAmplitude(Complex[] b1t, double gammaB1) {
		double amp[] = new double[b1t.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = b1t[j].multiply(gammaB1).abs();
		}
		return amp;
	}

	/**
	 * Magnitudes of b1tu scaled by gammaB1, used by the non-adiabatic multiple and single profile
	 * branches.
	 */
	private double[] getMutipleAmplitude() {
		double amp[] = new double[b1tu.length];
		for (int j = 0; j < amp.length; j++) {
			amp[j] = b1tu[j].multiply(gammaB1).abs();
		}
		return amp;
	}

	/**
	 * Runs the Bloch solver over the frequency grid with the field pht and maps its rows: row 1 to
	 * mX, row 0 to mY (negated when pht is present) and row 2 to mZ. It then records the grid and
	 * derives the phase.
	 */
	private void setMxyz(double[] b1t, double pulseLength, double[] range_freq, double timeStep,
			boolean isSpecReverse) {
		CalcBlochFunction blochFun = new CalcBlochFunction(b1t, pulseLength, range_freq, isSpecReverse);
		RealMatrix mxyz = blochFun.solveBlochFunction(pht, timeStep);

		setmX(mxyz.getRow(1));
		double my[] = mxyz.getRow(0);
		if(pht != null){
			for (int i = 0; i < my.length; i++) {
				my[i] = -1 * my[i];
			}
		}

		setmY(my);
		setmZ(mxyz.getRow(2));
		setFreqModule(range_freq);
		setMxyz_Phase();
	}

	/**
	 * Adiabatic row mapping with no sign flip on mY. For refocussing, the result of the dedicated
	 * solver replaces the general one, and rotationType must be non-null here.
	 */
	private void setMxyzAdiabatic(double[] b1t, double pulseLength, double[] range_freq, double timeStep,
			boolean isSpecReverse) {
		CalcBlochFunction blochFun = new CalcBlochFunction(b1t, pulseLength, range_freq, isSpecReverse);
		RealMatrix mxyz = blochFun.solveBlochFunction(pht, timeStep);
		if ("refocussing".equals(rotationType.toLowerCase())) {
			mxyz = blochFun.solveBlochFunctionForRefocusing(pht, timeStep);
		}

		setmX(mxyz.getRow(1));
		setmY(mxyz.getRow(0));
		setmZ(mxyz.getRow(2));// adiabatic
		setFreqModule(range_freq);
		setMxyz_Phase();
	}

	/**
	 * Splits the complex samples into magnitude and phase and passes that local phase to the
	 * solver, leaving the pht field untouched.
	 */
	private void setMxyzAdiabaticMultiple(Complex[] b1tCom, double pulseLength, double[] range_freq, double timeStep,
			boolean isSpecReverse) {
		double[] b1t = new double[b1tCom.length];
		double[] pht = getAngle(b1tCom);
		for (int i = 0; i < pht.length; i++) {
			b1t[i] = b1tCom[i].abs();
		}
		CalcBlochFunction blochFun = new CalcBlochFunction(b1t, pulseLength, range_freq, isSpecReverse);
		RealMatrix mxyz = blochFun.solveBlochFunction(pht, timeStep);

		setmX(mxyz.getRow(1));
		setmY(mxyz.getRow(0));
		setmZ(mxyz.getRow(2));// adiabatic
		setFreqModule(range_freq);
		setMxyz_Phase();
	}

	public double[] getAngle(Complex[] b1tu) {
		return getAngle2(b1tu);
	}

	/**
	 * Four-quadrant angle in (-pi, pi]. A positive real part uses atan(imag / real); a negative
	 * real part adds pi when imag >= 0 and subtracts pi otherwise; a zero real part gives plus or
	 * minus pi/2. For example, -1 + 0i gives pi and 0 - 2i gives -pi/2; an exact zero sample gives
	 * 0.
	 */
	private double[] getAngle2(Complex[] b1tu) {
		double angle[] = new double[b1tu.length];
		for (int i = 0; i < b1tu.length; i++) {
			double imag = b1tu[i].getImaginary();
			double real = b1tu[i].getReal();
			if (real > 0) {
				angle[i] = Math.atan(imag / real);
			} else if (real < 0) {
				if (imag >= 0) {
					angle[i] = (Math.atan(imag / real)) + Math.PI;
				} else if (imag < 0) {
					angle[i] = (Math.atan(imag / real)) - Math.PI;
				}
			} else if (real == 0) {
				if (imag > 0) {
					angle[i] = (Math.PI / 2.0D);
				} else if (imag < 0) {
					angle[i] = (-Math.PI / 2.0D);
				}
			}
		}
		return angle;
	}

	/**
	 * Envelope magnitudes in percent: -0.5 gives 50.
	 */
	public double[] getAmplitudeCoordinates() {
		double[] b1t = getB1t();
		double[] amplitudeCoordinates = new double[b1t.length];
		for (int i = 0; i < b1t.length; i++) {
			amplitudeCoordinates[i] = Math.abs(b1t[i]) * 100;// %
		}
		return amplitudeCoordinates;// %
	}

	public double[] getPhaseCoordinates() {
		return getPhaseCoordinates2();
	}

	/**
	 * Phase in degrees for display. The sign of the real envelope gives 0 or 180, unless pht is
	 * set, in which case pht is used instead. Values below 0 are shifted up by 360. At each end, a
	 * jump of more than 359 degrees to the neighbouring sample is mirrored: 359.5 next to 0.2
	 * becomes 0.5. At least two samples are needed.
	 */
	private double[] getPhaseCoordinates2() {
		double[] b1t = getB1t();
		double[] phaseCoordinates = new double[b1t.length];

		Complex[] b1tCom = ComplexUtils.convertToComplex(b1t);
		double[] b1tAngle = getAngle(b1tCom);
		if(pht != null){b1tAngle =pht;}
		for (int i = 0; i < b1t.length; i++) {
			phaseCoordinates[i] = b1tAngle[i] * 180 / Math.PI;// degree
																			// [-180,180]
		}

		for (int i = 0; i < phaseCoordinates.length; i++) {
			if(lowToHignFiled){
				if (phaseCoordinates[i] < 0) {
					phaseCoordinates[i] = phaseCoordinates[i] + 360;
				}
			}else{
				if (phaseCoordinates[i] <= 0) {
					phaseCoordinates[i] = phaseCoordinates[i] + 360;
				}
			}
		}
		// Only the two end samples get this correction; jumps in the interior are left as they
		// are.
		if (Math.abs(phaseCoordinates[0] - phaseCoordinates[1]) > 359) {
			phaseCoordinates[0] = 360 - phaseCoordinates[0];
		}
		if (Math.abs(phaseCoordinates[phaseCoordinates.length - 1]
				- phaseCoordinates[phaseCoordinates.length - 2]) > 359) {
			phaseCoordinates[phaseCoordinates.length - 1] = 360 - phaseCoordinates[phaseCoordinates.length - 1];
		}
		return phaseCoordinates;// degree [0, 360]
	}

	public double[] getMutipleOrSinglePhaseCoordinates() {
		return getMutipleOrSinglePhaseCoordinates2();
	}

	/**
	 * Same conversion for the complex waveform b1tu, or for pht when it is set; only strictly
	 * negative degrees are shifted. The output length follows b1t, so b1t, b1tu and pht must all
	 * have the same length.
	 */
	private double[] getMutipleOrSinglePhaseCoordinates2() {
		double[] phaseCoordinates = new double[b1t.length];
		Complex[] b1tCom = getB1tu();

		double[] b1tAngle = getAngle(b1tCom);
		if(pht != null){b1tAngle =pht;}	
		
		for (int i = 0; i < b1t.length; i++) {
			phaseCoordinates[i] = b1tAngle[i] * 180 / Math.PI;// degree
																				// [-180,180]
		}

		for (int i = 0; i < phaseCoordinates.length; i++) {
			if (phaseCoordinates[i] < 0) {
				phaseCoordinates[i] = phaseCoordinates[i] + 360;
			}
		}
		if (Math.abs(phaseCoordinates[0] - phaseCoordinates[1]) > 359) {
			phaseCoordinates[0] = 360 - phaseCoordinates[0];
		}
		if (Math.abs(phaseCoordinates[phaseCoordinates.length - 1]
				- phaseCoordinates[phaseCoordinates.length - 2]) > 359) {
			phaseCoordinates[phaseCoordinates.length - 1] = 360 - phaseCoordinates[phaseCoordinates.length - 1];
		}
		return phaseCoordinates;// degree [0, 360]
	}

	/**
	 * Derives power-level differences in dB from gammaB1. The reference 90-degree length is 250000
	 * / gammaB1, so 25000 gives 10 us, and against a 10 us hard pulse that is 20 log10(1) = 0 dB.
	 * The correspondence difference reduces to 20 log10 of the integral factor, which is about
	 * -6.02 dB for 0.5. The ratio divides the reference per 90 degrees by the pulse length per
	 * rotation degree.
	 */
	public void calcIntegration(double pulseLength, double hardPulseLength_90, double rotationAngle) {
		double Pcal_cor = pulseLength * getIntegralFactor();

		double gamaB1max = getGammaB1();

		double corresp_90 = 250000 / gamaB1max;
		// set Integ product

		double db = (20 * Math.log10(corresp_90 / hardPulseLength_90));// PL diff
		// with
		// square
		// pulse
		double dbCor = (20 * Math.log10(Pcal_cor / pulseLength));// PL diff
		setCorrespDifference(dbCor);// diff in PL compared to corresponding
		// square pulse
		setChangeOfPowerLevel(db);// diff in PL compared to current setting
		// of square pulse

		setInteg_ratio_comp_to_square((corresp_90) / (90) / (pulseLength / rotationAngle));
	}

	/**
	 * Sets rotationAngle and gammaB1 = 1 / (tp * 360 / angle) / integral factor: tp 0.001 s, 90
	 * degrees and factor 0.5 give 500. The reference length is pulseLength * factor * 90 / angle.
	 * It reads the current integral factor, which the multiple and adiabatic process methods set
	 * to 0.
	 */
	public void calcGamaB1max(double tp, double rotationAngle, double pulseLength) {
		this.rotationAngle = rotationAngle;
		double value = 1 / (tp * (360.0 / rotationAngle)) / getIntegralFactor();
		setGammaB1(value);
		setCorresp_90_square_pulse(pulseLength * getIntegralFactor() * (90.0 / rotationAngle));
	}
	
	/**
	 * Gets rb1 from the stored envelope and phase through CalcGammaB1 with 1000 as the second
	 * argument. It then scales gammaB1 by 1000 / pulseLength and sets the reference length to
	 * 2.5e5 / gammaB1.
	 */
	public void calcGamaB1max(double tp, double pulseLength) {
		CalcGammaB1 b1 = new CalcGammaB1();
		double value = b1.getGammaB1(tp, 1000, b1t,pht);
		setRb1(value);
		setGammaB1(value * 1000 / pulseLength);
		setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}
	
	/**
	 * Same as the overload above, for a given complex waveform split into magnitude and angle.
	 */
	public void calcGamaB1max(Complex[] b1ttry, double tp, double pulseLength) {
		CalcGammaB1 b1 = new CalcGammaB1();
		double value = b1.getGammaB1(tp, 1000, getAbsAmplitude(b1ttry, 1), getAngle(b1ttry));
		setRb1(value);
		setGammaB1(value * 1000 / pulseLength);
		setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}

	/**
	 * Rescales the reference result by 10^(log10(sweepwidth / pulseLength / 20) / 2), the square
	 * root of that ratio. For the 60000 Hz and 3000 us reference the ratio is 1, so a pulse with
	 * that length and sweep keeps the measured value.
	 */
	private void calcGamaB1maxForCompositeSmooth(Complex[] b1ttry, double tp, double pulseLength, double sweepwidth) {
		CalcGammaB1 b1 = new CalcGammaB1();
		double value = b1.getGammaB1(tp, 1000, getAbsAmplitude(b1ttry, 1), getAngle(b1ttry));
		setRb1(value);
		setGammaB1(value * Math.pow(10, Math.log10((sweepwidth / pulseLength / 20)) / 2));
		setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}

	/**
	 * Rescales by the square root of sweepwidth / pulseLength / 400: the 400000 Hz, 1000 us
	 * reference gives 1, and 1600000 Hz at 1000 us gives 2.
	 */
	public void calcGamaB1maxForTanhtan(Complex[] b1ttry, double tp, double pulseLength, double sweepwidth) {
		CalcGammaB1 b1 = new CalcGammaB1();
		double value = b1.getGammaB1(tp, 1000, getAbsAmplitude(b1ttry, 1), getAngle(b1ttry));
		setRb1(value);
		setGammaB1(value * Math.pow(10, Math.log10((sweepwidth / pulseLength / 400)) / 2));
		setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}

	protected double[] calcMultiplePhaseModulationInitialphase(double pulseLength, double frequencies[],
			double scaling[], int alignment, boolean isSpecReverse) {
		return calcMultiplePhaseModulationInitialphase2(pulseLength, frequencies, scaling, alignment, isSpecReverse);
	}

	/**
	 * Builds each frequency's phase-ramped component and returns the negated phase of that
	 * component at the first (alignment 1), middle (2) or last (3) sample. Any other alignment
	 * leaves 0. With 1001 samples the middle index is 500, and a negative envelope adds pi to the
	 * measured angle.
	 */
	private double[] calcMultiplePhaseModulationInitialphase2(double pulseLength, double frequencies[],
			double scaling[], int alignment, boolean isSpecReverse) {
		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}

		double[] b1tIni = getB1t();
		double tp = pulseLength * Math.pow(10, -6);
		// b1tIni and the b1t field are the same array here, so the time grid and the envelope have
		// equal lengths.
		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) b1tIni.length - 1));
		double b1t0[] = new double[b1t.length];

		for (int i = 0; i < b1t0.length; i++) {
			b1t0[i] = b1t[i] / frequencies.length;
		}

		double initialphase[] = new double[frequencies.length];

		double pht0[] = new double[time.length];
		Complex bt[] = new Complex[time.length];

		for (int i = 0; i < frequencies.length; i++) {
			for (int j = 0; j < time.length; j++) {
				pht0[j] = (2 * Math.PI) * direction * frequencies[i] * time[j];
				bt[j] = (new Complex(b1t0[j] * scaling[i] / 100))
						.multiply((new Complex(-1).sqrt().multiply(pht0[j])).exp());
			}
			double phase[] = getAngle(bt);
			if (alignment == 1) {
				initialphase[i] = -phase[0];
			} else if (alignment == 2) {
				initialphase[i] = -phase[phase.length / 2];
			} else if (alignment == 3) {
				initialphase[i] = -phase[phase.length - 1];
			}
		}
		return initialphase;
	}

	/**
	 * Splits a complex waveform into magnitude and phase and gets its value from CalcGammaB1,
	 * passing pulseLength as the second argument.
	 */
	private double calcGamaB1max(double tp, double pulseLength, Complex b1tCom[]) {
		double b1t[] = new double[b1tCom.length];
		for (int i = 0; i < b1t.length; i++) {
			b1t[i] = b1tCom[i].abs();
		}
		double pht[] = getAngle(b1tCom);
		CalcGammaB1 b1 = new CalcGammaB1();

		return b1.getGammaB1(tp, pulseLength, b1t, pht);
	}

	/**
	 * Sums one component per frequency: envelope / count * scaling / 100 * exp(i(2 pi d f t +
	 * phase in degrees as radians + initial phase)), where d is -1 when the spectrum is reversed.
	 * With two frequencies at scaling 100 and an envelope of 1, each term is 0.5, and the
	 * magnitude of the sum ranges from 0 to 1 with their relative phase.
	 */
	private Complex[] multiplePhaseModulation(double b1t[], double pulseLength, double frequencies[], double phases[],
			double scaling[], double initialphase[], boolean isSpecReverse) {
		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}

		double tp = pulseLength * Math.pow(10, -6);
		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) b1t.length - 1));
		double b1t0[] = new double[b1t.length];

		for (int i = 0; i < b1t0.length; i++) {
			b1t0[i] = b1t[i] / frequencies.length;
		}
		Complex b1tu[] = new Complex[b1t.length];

		double[] pht0 = new double[time.length];
		Complex[] bt = new Complex[time.length];
		for (int i = 0; i < frequencies.length; i++) {
			for (int j = 0; j < time.length; j++) {
				pht0[j] = (2 * Math.PI) * direction * frequencies[i] * time[j] + phases[i] * (Math.PI) / 180
						+ initialphase[i];
				bt[j] = new Complex(b1t0[j] * scaling[i] / 100)
						.multiply((new Complex(-1).sqrt().multiply(pht0[j])).exp());
				// The first frequency seeds each sample and later frequencies add to it.
				if (b1tu[j] == null) {
					b1tu[j] = bt[j];
				} else {
					b1tu[j] = b1tu[j].add(bt[j]);
				}
			}
		}
		return b1tu;
	}

	/**
	 * Complex-envelope form of the same sum, keeping any phase already present in the waveform.
	 */
	private Complex[] multiplePhaseModulation(Complex b1t[], double pulseLength, double frequencies[], double phases[],
			double scaling[], double initialphase[], boolean isSpecReverse) {
		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}

		double tp = pulseLength * Math.pow(10, -6);
		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) b1t.length - 1));
		Complex b1t0[] = new Complex[b1t.length];

		for (int i = 0; i < b1t0.length; i++) {
			b1t0[i] = b1t[i].divide(frequencies.length);
		}
		Complex b1tu[] = new Complex[b1t.length];

		double[] pht0 = new double[time.length];
		Complex[] bt = new Complex[time.length];
		for (int i = 0; i < frequencies.length; i++) {
			for (int j = 0; j < time.length; j++) {
				pht0[j] = (2 * Math.PI) * direction * frequencies[i] * time[j] + phases[i] * (Math.PI) / 180
						+ initialphase[i];
				bt[j] = b1t0[j].multiply(scaling[i]).divide(100)
						.multiply((new Complex(-1).sqrt().multiply(pht0[j])).exp());
				if (b1tu[j] == null) {
					b1tu[j] = bt[j];
				} else {
					b1tu[j] = b1tu[j].add(bt[j]);
				}
			}
		}
		return b1tu;
	}

	/**
	 * Applies one linear phase ramp plus the initial phase in degrees. Because add_phase cancels
	 * the ramp at the alignment sample, the phase there equals the initial phase alone.
	 */
	private Complex[] singlePhaseModulation(double b1t[], double pulseLength, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase, boolean isSpecReverse) {
		double tp = pulseLength * Math.pow(10, -6);// s

		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) b1t.length - 1));

		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}
		// Constant term -2PI * offsetHz * t, negated when reversed like the ramp, taken at sample
		// (int)(n * offset_phase_alignment + 1). Example: n = 1000 and alignment 0.5 give index
		// 501. The index must stay below n, so alignment must be under (n - 1) / n, which is 0.999
		// for 1000 points.
		double add_phase = -(2 * Math.PI) * direction * offsetHz * time[(int) (b1t.length * offset_phase_alignment + 1)];

		double[] pht0 = new double[time.length];
		Complex b1tu[] = new Complex[pht0.length];
		for (int i = 0; i < time.length; i++) {
			pht0[i] = ((2 * Math.PI) * direction * offsetHz * time[i] + initialOffsetPhase * Math.PI / 180 + add_phase);
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
		}
		return b1tu;
	}

	/**
	 * Complex-envelope form; each sample keeps its existing phase and gains the ramp.
	 */
	private Complex[] singlePhaseModulation(Complex b1t[], double pulseLength, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase, boolean isSpecReverse) {

		double tp = pulseLength * Math.pow(10, -6);// s

		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) b1t.length - 1));

		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}

		double add_phase = -(2 * Math.PI) * direction * offsetHz * time[(int) (b1t.length * offset_phase_alignment + 1)];


		double[] pht0 = new double[time.length];
		Complex b1tu[] = new Complex[pht0.length];
		for (int i = 0; i < time.length; i++) {
			pht0[i] = ((2 * Math.PI) * direction * offsetHz * time[i] + initialOffsetPhase * Math.PI / 180 + add_phase);
			b1tu[i] = b1t[i].multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
		}
		return b1tu;
	}

	public void singlePhaseModulation(double pulseLength, double offsetHz, double offset_phase_alignment,
			double initialOffsetPhase, boolean isSpecReverse) {
		singlePhaseModulation2(pulseLength, offsetHz, offset_phase_alignment, initialOffsetPhase, isSpecReverse);
	}

	/**
	 * Works on the fields: it uses size for the time grid and reads the alignment sample at
	 * (int)(size * alignment) with no +1, which gives 500 for size 1000 and 0.5. It modulates b1tu
	 * when present, otherwise the real b1t, then replaces b1tu with the result. The alignment must
	 * keep that index below size.
	 */
	private void singlePhaseModulation2(double pulseLength, double offsetHz, double offset_phase_alignment,
			double initialOffsetPhase, boolean isSpecReverse) {
		double tp = pulseLength * Math.pow(10, -6);// s

		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / ((double) size - 1));

		int direction = 1;
		if (isSpecReverse) {
			direction = -1;
		}
		double add_phase = -(2 * Math.PI) * direction * offsetHz * time[(int) (size * offset_phase_alignment)];


		double[] pht0 = new double[time.length];
		Complex b1tu[] = new Complex[pht0.length];
		if (this.b1tu == null) {
			for (int i = 0; i < time.length; i++) {
				pht0[i] = ((2 * Math.PI) * direction * offsetHz * time[i] + initialOffsetPhase * Math.PI / 180
						+ add_phase);
				b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
			}
		} else {
			for (int i = 0; i < time.length; i++) {
				pht0[i] = ((2 * Math.PI) * direction * offsetHz * time[i] + initialOffsetPhase * Math.PI / 180
						+ add_phase);

				b1tu[i] = this.b1tu[i].multiply((new Complex(-1).sqrt().multiply(pht0[i])).exp());
			}
		}
		this.b1tu = b1tu;
	}

	/**
	 * Looks up the lowercase shape name and picks entry 0 for excitation, 1 for inversion and 2
	 * for any other type. sweepWidth = entry * 2 * 1e6 / pulseLength, so 2.0 at 1000 us gives 4000
	 * Hz. An unknown name leaves sweepWidth unchanged.
	 */
	protected void calcSimpleShapesSweepwidth(String shapeName, String type) {
		shapeName = shapeName.toLowerCase();
		Double bd[] = SimpleShapesBandWidth.bandWidthMaps.get(shapeName);
		int index = "excitation".equals(type.toLowerCase()) ? 0 : ("inversion".equals(type.toLowerCase()) ? 1 : 2);
		if (null != bd) {
			setSweepWidth((bd[index]) * 2 * IE6 / pulseLength);
		}
	}

	public void setMxyz_Phase() {
		setMxyz_Phase2();
	}

	/**
	 * Phase = 90 - angle(mX + i mY) in degrees, wrapped into [0, 360). mX 1 with mY 0 gives 90; mY
	 * 1 gives 0; mY -1 gives 180; mX -1 gives 270. mX and mY must be set and have the same length.
	 */
	private void setMxyz_Phase2() {
		double mx[] = getmX();
		double my[] = getmY();
		Complex btt[] = new Complex[mx.length];
		for (int i = 0; i < btt.length; i++) {
			btt[i] = ((new Complex(-1).sqrt().multiply(my[i])).add(mx[i]));
		}
		mxyz_phase = new double[btt.length];
		for (int i = 0; i < btt.length; i++) {
			mxyz_phase[i] = -getAngle(btt)[i] * 180 / Math.PI + 90;
			if (mxyz_phase[i] < 0) {
				mxyz_phase[i] += 360;
			}
		}
	}

	public void setGammaB1(double gammaB1) {
		this.gammaB1 = gammaB1;
	}

	public double getGammaB1() {
		return gammaB1;
	}

	protected void setmX(double[] mX) {
		this.mX = mX;
	}

	public double[] getmX() {
		return mX;
	}

	protected void setmY(double[] mY) {
		this.mY = mY;
	}

	public double[] getmY() {
		return mY;
	}

	protected void setmZ(double[] mZ) {
		this.mZ = mZ;
	}

	public double[] getmZ() {
		return mZ;
	}

	protected void setFreqModule(double[] freqModule) {
		this.freqModule = freqModule;
	}

	public double[] getFreqModule() {
		return freqModule;
	}

	/**
	 * Stores magnitudes only and drops the phase; the complex form stays in b1tu, where the
	 * callers set it separately.
	 */
	protected void setB1t(Complex[] b1t) {
		double b1tuArr[] = new double[b1t.length];
		for (int i = 0; i < b1t.length; i++) {
			b1tuArr[i] = b1t[i].abs();
		}
		this.b1t = b1tuArr;
	}

	protected void setB1t(double[] b1t) {
		this.b1t = b1t;
	}

	public double[] getB1t() {
		return b1t;
	}

	protected Complex[] getB1tu() {
		return b1tu;
	}

	protected void setB1tu(Complex[] b1tu) {
		this.b1tu = b1tu;
	}

	/**
	 * Grid spacing tp / (size - 1): 1000 us and 1001 points give 1e-6 s.
	 */
	protected double getTimeStep(double pulseLength, double size) {
		double tp = pulseLength * Math.pow(10, -6);// s

		double time[] = CommonAlgorithm.getDoubleArr(0, tp, tp / (size - 1));

		return (time[1] - time[0]);
	}

	public double getBandwidthFactor() {
		return bandwidthFactor;
	}

	protected void setBandwidthFactor(double bandwidthFactor) {
		this.bandwidthFactor = bandwidthFactor;
	}

	public double getIntegralFactor() {
		return integralFactor;
	}

	protected void setIntegralFactor(double integralFactor) {
		this.integralFactor = integralFactor;
	}

	public double getCorresp_90_square_pulse() {
		return corresp_90_square_pulse;
	}

	protected void setCorresp_90_square_pulse(double corresp_90_square_pulse) {
		this.corresp_90_square_pulse = corresp_90_square_pulse;
	}

	public double[] getPht() {
		return pht;
	}

	protected void setPht(double pht[]) {
		this.pht = pht;
	}

	public double getCorrespDifference() {
		return correspDifference;
	}

	protected void setCorrespDifference(double correspDifference) {
		this.correspDifference = correspDifference;
	}

	public double getChangeOfPowerLevel() {
		return changeOfPowerLevel;
	}

	protected void setChangeOfPowerLevel(double changeOfPowerLevel) {
		this.changeOfPowerLevel = changeOfPowerLevel;
	}

	public boolean isNeedReCalc() {
		return this.needReCalc;
	}

	public ProcessStatus getProcessStatus() {
		return status;
	}

	protected void setProcessStatus(ProcessStatus status) {
		this.status = status;
	}

	public double getPulseLengthToShow() {
		return pulseLength;
	}

	public double getInteg_ratio_comp_to_square() {
		return Integ_ratio_comp_to_square;
	}

	public void setInteg_ratio_comp_to_square(double integ_ratio_comp_to_square) {
		Integ_ratio_comp_to_square = integ_ratio_comp_to_square;
	}

	public double getR_Factor() {
		return rFactor;
	}

	public String getRotationType() {
		return rotationType;
	}

	public void setRotationType(String rotationType) {
		this.rotationType = rotationType;
	}

	public double getRb1() {
		return rb1;
	}

	public void setRb1(double rb1) {
		this.rb1 = rb1;
	}

	public double getSweepWidth() {
		return sweepWidth;
	}

	public void setSweepWidth(double sweepWidth) {
		this.sweepWidth = sweepWidth;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getPulseLength() {
		return pulseLength;
	}

	public void setPulseLength(double pulseLength) {
		this.pulseLength = pulseLength;
	}

	public int getAmp() {
		return amp;
	}

	public void setAmp(int amp) {
		this.amp = amp;
	}

	public void setOffsetHz(double offsetHz) {
		this.offsetHz = offsetHz;
	}

}
