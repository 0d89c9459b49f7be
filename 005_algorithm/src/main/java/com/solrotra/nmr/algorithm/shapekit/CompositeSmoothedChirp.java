/*
 * Builds a complex RF shape from three chirp segments and stores it in Shapes through inherited
 * setters: an outer piece of about a quarter of the points, a middle piece, then the same outer
 * piece again, each with sine-ramped edges and a quadratic phase. Each public entry point rebuilds
 * the shape with epgCompositeSmoothedChirp and then calls a Shapes routine. process and
 * calcIntegration also set the B1 maxima in between. The direction flag lowToHignFiled is read
 * from the instance while the shape is built.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

public class CompositeSmoothedChirp extends Shapes{
	
	/**
	 * Quarter-element product, overwritten by getrFactorForBasicElem on every build.
	 */
	double rFactorForBasicElem;
	/**
	 * rFactor = sweepwidth·pulseLength·1e−6, so 100000 and 1000 give 100, and 25 for the quarter
	 * element; the shape is built before the B1 maxima and the base processing run.
	 */
	public void process(double size, double pulseLength, double rotationAngel, double sweepwidth,
			double percentageToBeSmoothed, boolean lowToHignFiled, boolean isSpecReverse) {
		
		this.size = (int)size;
		sweepWidth = sweepwidth;
		this.pulseLength = pulseLength;
		this.lowToHignFiled = lowToHignFiled;
		double lengthForBasicElem = pulseLength/4;
		rFactor = sweepwidth*pulseLength*Math.pow(10, -6);
		rFactorForBasicElem = sweepwidth*lengthForBasicElem*Math.pow(10, -6);
		epgCompositeSmoothedChirp(size,pulseLength,rotationAngel,sweepwidth,percentageToBeSmoothed, lengthForBasicElem, rFactorForBasicElem);//complex B1
		calcGamaB1maxForCompositeSmooth(sweepwidth, lengthForBasicElem);
		super.process(pulseLength, rFactor, isSpecReverse);
	}
	/**
	 * Sweep width 100000 and element length 250 give rb1MaxQ = √(100000/(2π·250)·10⁶) ≈ 7979,
	 * gammaB1 ≈ 7979·√5 ≈ 17841, and a 90° square value of 2.5e5/17841 ≈ 14.0.
	 */
	private void calcGamaB1maxForCompositeSmooth(double sweepwidth, double lengthForBasicElem) {
		double rb1MaxQ = Math.sqrt(sweepwidth/2/Math.PI/lengthForBasicElem*Math.pow(10, 6));
		double q = 5;
		double rb1Max2PI = rb1MaxQ*Math.sqrt(q);
		setRb1(rb1MaxQ);
		setGammaB1(rb1Max2PI);
		setCorresp_90_square_pulse(2.5*Math.pow(10, 5) / getGammaB1());
	}
	/**
	 * Adds per-frequency initial phases from calcMultiplePhaseModulationInitialphase before
	 * calling the base multi-frequency routine.
	 */
	public void multipleProcess(double size, double pulseLength, double rotationAngel, double sweepwidth,
			double percentageToBeSmoothed, boolean lowToHignFiled, double[] frequencies, double[] phases, double[] scaling,int alignment, boolean isSpecReverse) {
		this.lowToHignFiled = lowToHignFiled;
		double lengthForBasicElem = pulseLength/4;
		rFactor = sweepwidth*pulseLength*Math.pow(10, -6);
		rFactorForBasicElem = sweepwidth*lengthForBasicElem*Math.pow(10, -6);
		epgCompositeSmoothedChirp(size,pulseLength,rotationAngel,sweepwidth,percentageToBeSmoothed,lengthForBasicElem,rFactorForBasicElem);//complex B1
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment,isSpecReverse);
		super.adiabaticMultipleProcessForCompositeSmooth("compositesmoothedchirp", size, pulseLength, rotationAngel, rFactor, frequencies, phases, percentageToBeSmoothed, scaling,initialphase, isSpecReverse);
	}
	public void singleProcess(double size,double pulseLength,double rotationAngel,double sweepwidth,double percentageToBeSmoothed,boolean lowToHignFiled,
			double offsetHz, double offset_phase_alignment, double initialOffsetPhase, boolean isSpecReverse){
		this.lowToHignFiled = lowToHignFiled;
		double lengthForBasicElem = pulseLength/4;
		rFactor = sweepwidth*pulseLength*Math.pow(10, -6);
		rFactorForBasicElem = sweepwidth*lengthForBasicElem*Math.pow(10, -6);
		epgCompositeSmoothedChirp(size,pulseLength,rotationAngel,sweepwidth,percentageToBeSmoothed,lengthForBasicElem,rFactorForBasicElem);//complex B1
		super.adiabaticSingleProcessForCompositeSmooth("compositesmoothedchirp", size, pulseLength, rotationAngel,rFactor,offsetHz,offset_phase_alignment,percentageToBeSmoothed,initialOffsetPhase,isSpecReverse);
	}

	/**
	 * Size 1000 gives outer segments of 250 points and a middle segment of 500; size 1002 gives
	 * ceil(250.5) = 251 and 1002 − 502 = 500.
	 */
	private void epgCompositeSmoothedChirp(double size,double TP,double rotationAngle,double sweepwidth, double percentageToBeSmoothed, double lengthForBasicElem, double rFactorForBasicElem){
		
		// ceil of size/4, truncated to an int via its string form
		String text = Double.toString(Math.ceil(size/4));
		int size1=Integer.valueOf(text.substring(0, text.indexOf(".")));//length of the outer segments
		double[] time1 = CommonAlgorithm.getDoubleArr(0, 1, 1 / (double)(size1 - 1));
		double[] b1tPart1 = new double[size1];
		// The ramps use 2·smoothSize sine points over [0, π]: the first half rises at the start,
		// the rest falls at the end, and the samples in between are 1; 250 points at 10% give 25
		// ramp samples on each side. A smoothSize of 0 passes a negative step to getDoubleArr, and
		// it throws.
		int smoothSize = (int) Math.round(size1 * percentageToBeSmoothed / 100);
		double[] setStep = CommonAlgorithm.getDoubleArr(0,Math.PI,Math.PI/(double)(2*smoothSize-1));
		double[] functionSmooth = new double[setStep.length];
		for (int i = 0; i < functionSmooth.length; i++) {
			functionSmooth[i] = Math.sin(setStep[i]);
		}
		int index = smoothSize;
		for (int i = 0; i < b1tPart1.length; i++) {
			if (i < smoothSize) {
				b1tPart1[i] = functionSmooth[i];
			} else {
				if (i >= b1tPart1.length-smoothSize) {
					b1tPart1[i] = functionSmooth[index];
					index++;
				} else {
					b1tPart1[i] = 1;
				}
			}
		}
		double[] phtPart1 = new double[time1.length];
		for(int i=0; i<phtPart1.length; i++){
			// Parabolic phase π·R·(t−0.5)², zero at mid-segment and π·R/4 at the ends; R = 25
			// gives about 19.6 rad.
			phtPart1[i] = Math.PI*getrFactorForBasicElem(sweepwidth, TP)*Math.pow((time1[i]-0.5),2);
		}
		text = Double.toString(size-size1*2);
		int size2=Integer.valueOf(text.substring(0, text.indexOf(".")));//length of the middle segment
		double[] time2 = CommonAlgorithm.getDoubleArr(0, 1, 1 / (double)(size2 - 1));
		double[] b1tPart2 = new double[size2];
		smoothSize = (int)Math.round(size2*percentageToBeSmoothed/100);
		setStep = CommonAlgorithm.getDoubleArr(0,Math.PI,Math.PI/(2*smoothSize-1));
		functionSmooth = new double[setStep.length];
		for (int i = 0; i < functionSmooth.length; i++) {
			functionSmooth[i] = Math.sin(setStep[i]);
		}
		index = smoothSize;
		for (int i = 0; i < b1tPart2.length; i++) {
			if (i < smoothSize) {
				b1tPart2[i] = functionSmooth[i];
			} else {
				if (i >= b1tPart2.length-smoothSize) {
					b1tPart2[i] = functionSmooth[index];
					index++;
				} else {
					b1tPart2[i] = 1;
				}
			}
		}
		double[] phtPart2 = new double[time2.length];
		for(int i=0; i<phtPart2.length; i++){
			// The middle segment uses twice the outer curvature.
			phtPart2[i] = 2*Math.PI*getrFactorForBasicElem(sweepwidth, TP)*Math.pow((time2[i]-0.5), 2);
		}
		// The order is outer, middle, outer, with both outer segments copied from the same arrays.
		double[] b1t = new double[b1tPart1.length * 2 + b1tPart2.length];//cumulate
		
		System.arraycopy(b1tPart1, 0, b1t, 0, b1tPart1.length);
		System.arraycopy(b1tPart2, 0, b1t, b1tPart1.length, b1tPart2.length);
		System.arraycopy(b1tPart1, 0, b1t, b1tPart1.length + b1tPart2.length, b1tPart1.length);
		
		double[] pht = new double[phtPart1.length * 2 + phtPart2.length];
		System.arraycopy(phtPart1, 0, pht, 0, phtPart1.length);
		System.arraycopy(phtPart2, 0, pht, phtPart1.length, phtPart2.length);
		System.arraycopy(phtPart1, 0, pht, phtPart1.length + phtPart2.length, phtPart1.length);
		
		Complex[] b1tu=new Complex[pht.length];
		for(int i=0; i<b1tu.length; i++){
			// Complex(−1).sqrt() is i, so each sample is b1t·e^{i·pht}.
			b1tu[i] = new Complex(b1t[i]).multiply(new Complex(-1).sqrt().multiply(pht[i]).exp());
		}
		//update pht to lowToHignFiled
		double[] absb1t = getComplexAbs(b1tu);
		pht = getAngle(b1tu);
		for(int i=0; i<b1tu.length; i++){
			if(lowToHignFiled){
				b1tu[i] = Complex.I.multiply(pht[i]).exp().multiply(absb1t[i]);
			}else{
				b1tu[i] = Complex.I.multiply(-pht[i]).exp().multiply(absb1t[i]);
			}
		}
		b1tu = CommonAlgorithm.getNormalizedResults(b1tu);
		setB1t(b1tu);
		setB1tu(b1tu);
		setPht(getAngle(b1tu));
		// The peak modulus is 1 after normalisation, so this equals getSum divided by the point
		// count.
		double integralFactor = CommonAlgorithm.getSum(b1tu)/(CommonAlgorithm.getAbsMaxValue(b1tu) * b1t.length);
		setIntegralFactor(integralFactor);
	}
	/**
	 * Computes sweepwidth·(TP/4)·1e−6 and also writes it to the field; 100000 and 1000 give 25.
	 */
	public double getrFactorForBasicElem(double sweepwidth, double TP){
		double lengthForBasicElem = TP/4;
		rFactorForBasicElem = sweepwidth*lengthForBasicElem*Math.pow(10, -6);
		return rFactorForBasicElem;
	}
	/**
	 * Does not set lowToHignFiled, so the value last stored on the instance decides the phase
	 * sign.
	 */
	public void calcIntegration(int size, double pulseLength, double rotation_angle, double sweepwidth,
			double percentageToBeSmoothed, double lengthForBasicElem, double hardPulseLength_90) {
		epgCompositeSmoothedChirp(size, pulseLength, rotation_angle, sweepwidth, percentageToBeSmoothed, lengthForBasicElem, hardPulseLength_90);
		calcGamaB1maxForCompositeSmooth(sweepwidth, lengthForBasicElem);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotation_angle);
	}
}
