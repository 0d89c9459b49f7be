/*
 * Builds a WURST adiabatic sweep over normalized time. The amplitude is
 * 1-|sin(pi(t-0.5))|^powerIndex and the phase is quadratic, pi*R*(t-0.5)^2, with R = sweep width
 * times pulse length. The sweep direction is the sign of that phase, chosen by the
 * `lowToHignFiled` field, which each entry point sets before `epgWurst` reads it. After storing
 * the complex waveform and phase, `process` and `calcIntegration` estimate B1 from the sweep rate,
 * while the single and multiple paths pass a locally computed R to the base adiabatic routines.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

public class Wurst  extends Shapes{
	
	public void process(int size,double pulseLength,double rotationAngle,double sweepWidth,double powerIndex,boolean lowToHignFiled,boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;
		this.lowToHignFiled = lowToHignFiled;
		this.sweepWidth = sweepWidth;
		// Example: 100000 Hz sweep over 500 µs gives R = 100000*500e-6 = 50.
		this.rFactor = sweepWidth*pulseLength*Math.pow(10, -6);
		epgWurst(size,pulseLength,sweepWidth,powerIndex,rFactor);
		calcGamaB1maxByMethod1(pulseLength, sweepWidth);
		super.process(pulseLength, rFactor, isSpecReverse);
	}
	
	public void multipleProcess(int size,double pulseLength,double rotationAngle,double sweepWidth ,double powerIndex,boolean lowToHignFiled,double[] frequencies,double[] phases,double[] scaling,int alignment,boolean isSpecReverse) {
	
		this.lowToHignFiled = lowToHignFiled;
		double rFactor = sweepWidth*pulseLength*Math.pow(10, -6);
		epgWurst(size,pulseLength,sweepWidth,powerIndex,rFactor);
		
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
		
		adiabaticMultipleProcessForWurst("wurst", size, pulseLength, rotationAngle, sweepWidth, powerIndex, rFactor, frequencies, phases, scaling, initialphase, isSpecReverse);
	}
	
	public void singleProcess(int size,double pulseLength,double rotationAngle,double sweepWidth,double powerIndex,boolean lowToHignFiled,double offsetHz,double offset_phase_alignment,double initialOffsetPhase,boolean isSpecReverse) {
		
		this.lowToHignFiled = lowToHignFiled;
		double rFactor = sweepWidth*pulseLength*Math.pow(10, -6);
		epgWurst(size,pulseLength,sweepWidth,powerIndex,rFactor);
		
		adiabaticSingleProcessForWurst("wurst", size, pulseLength, rotationAngle, sweepWidth, offsetHz, offset_phase_alignment, powerIndex, initialOffsetPhase, isSpecReverse);
		
		
	}	
	
	private void epgWurst(int size,double pulseLength,double sweepWidth ,double powerIndex,double rFactor) {
		// Time is normalized to 0..1, with the pulse centre at 0.5.
		double[] time = CommonAlgorithm.getDoubleArr(0,1,1/(double)(size - 1));
		double[] b1t  = new double[time.length];
		double[] pht = new double[time.length];
		Complex[] b1tu = new Complex[time.length];
		for (int i = 0; i < b1t.length; i++) {
			// At t=0.5 the amplitude is 1, and at t=0 or 1 it is 0 because |sin(±pi/2)|=1; a
			// larger `powerIndex` flattens the top.
			b1t[i]=1-Math.pow((Math.abs(Math.sin(Math.PI*(time[i]-0.5)))), powerIndex);
			// The quadratic phase gives a frequency that changes linearly in time; at the edges
			// the phase is pi*R/4, about 39.3 rad for R=50.
			pht[i] = Math.PI*getrFactor(sweepWidth, pulseLength)*Math.pow((time[i]-0.5),2);
			// `sqrt(-1)` is i, so this is b1t*exp(i*pht).
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt()).multiply(new Complex(pht[i])).exp());
		}
		
		double[] absb1t = getComplexAbs(b1tu);
		// Rebuilds each point from its magnitude with a phase of +pht or -pht, which sets the
		// sweep direction.
		for (int i = 0; i < b1tu.length; i++) {
			if (lowToHignFiled) {
				b1tu[i] = Complex.I.multiply(pht[i]).exp().multiply(absb1t[i]); 
				
			}else {
				b1tu[i] = Complex.I.multiply(-pht[i]).exp().multiply(absb1t[i]); 
			}
			
		}
		setB1t(b1tu);
		setB1tu(b1tu);
		setPht(getAngle(b1tu));
		
		
		
		// Summed waveform divided by peak magnitude times point count.
		double integralFactor = CommonAlgorithm.getSum(b1tu)/ (CommonAlgorithm.getAbsMaxValue(b1tu) * b1t.length);
		setIntegralFactor(integralFactor);
	
	}
	
	
	public double getrFactor(double sweepwidth,double pulseLength) {
		return sweepwidth*pulseLength*Math.pow(10, -6);
	}
	
	
	private void calcGamaB1maxByMethod1(double pulseLength,double sweepwidth) {
		// Takes the square root of sweep width over 2π times pulse length, with µs converted to s,
		// then scales by sqrt(q0). Example: 100000 Hz over 500 µs gives about 5642 Hz, and times
		// sqrt(5) about 12616 Hz.
		double rb1MaxQ =  Math.sqrt(sweepwidth/2/Math.PI/pulseLength*Math.pow(10, 6));
		// assumed RF quality factor
		double q0 = 5;
		double rb1Max2PI = rb1MaxQ*Math.sqrt(q0);
		setRb1(rb1MaxQ);
		setGammaB1(rb1Max2PI);
		// 2.5e5/γB1 is the 90° square-pulse length in µs for γB1 in Hz, about 19.8 µs in the
		// example above.
		setCorresp_90_square_pulse(2.5*Math.pow(10, 5)/getGammaB1());
		
		
	}
	public void calcIntegration(int size,double pulseLength,double rotationAngle,double sweepwidth,double powerIndex,double hardPulseLength_90) {
		epgWurst(size,pulseLength,sweepwidth,powerIndex,hardPulseLength_90);
		calcGamaB1maxByMethod1(pulseLength,sweepwidth);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
		
	}



	
}
