/*
 * Builds a phase-cycled WURST decoupling train. One WURST element is computed exactly as an
 * amplitude envelope with quadratic phase, then copied 20 times back to back. Each copy gets a
 * constant phase offset from a five-step list combined with a four-step 0/0/180/180 cycle.
 * `process` calibrates B1 from a reference WURST waveform with fixed parameters rather than from
 * this train, then delegates to the base class.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.util.ArrayList;

import org.apache.commons.math3.complex.Complex;

public class Wurst2 extends Shapes{
	
	
	public void process(int size,double pulseLength,double rotationAngle,double sweepWidth,double powerIndex,boolean lowToHignFiled,boolean isSpecReverse) {
		
		this.lowToHignFiled = lowToHignFiled;
		this.rFactor = sweepWidth*pulseLength*Math.pow(10, -6);
		// A `Phase0` of 0 leaves the base element without a phase offset.
		epgWurst2(size,pulseLength,sweepWidth,powerIndex,rFactor,0);
		Complex[]b1ttry = getB1ttryForWurst(size, 1000, 400000, powerIndex);
		calcGamaB1maxForTanhtan(b1ttry, 1000*Math.pow(10, -6), pulseLength, sweepWidth);
		super.process(pulseLength, rFactor, isSpecReverse);
	}

	private void epgWurst2(int size,double pulseLength,double sweepWidth ,double powerIndex,double rFactor,int Phase0) {
		double[] time = CommonAlgorithm.getDoubleArr(0,1,1/(double)(size - 1));
		double[] b1t  = new double[time.length];
		double[] pht = new double[time.length];
		Complex[] b1tu = new Complex[time.length];
		for (int i = 0; i < b1t.length; i++) {
			b1t[i]=1-Math.pow((Math.abs(Math.sin(Math.PI*(time[i]-0.5)))), powerIndex);
			pht[i] = Math.PI*rFactor*Math.pow((time[i]-0.5),2)+Phase0;
			b1tu[i] = new Complex(b1t[i]).multiply((new Complex(-1).sqrt()).multiply(new Complex(pht[i])).exp());
		}
	   
		// The offsets are in degrees; the cycle loop is outer, so the blocks run 0,150,60,150,0
		// twice, then the same list shifted by 180. Block 10 (i=2, j=0) is 180°, or π rad.
		int[]initialPhase = {0,150,60,150,0};
		int[]phase_cycle = {0,0,180,180};
		ArrayList<Double> phase0 = new ArrayList<Double>();
		for (int i = 0; i < phase_cycle.length; i++) {
			for (int j = 0; j < initialPhase.length; j++) {
				double phaseTemp = ((initialPhase[j]+phase_cycle[i]))*Math.PI/180;
				phase0.add(phaseTemp);
			}
		}
		// Total length is size*20 points.
		double[] b1t_dec = new double[time.length*phase0.size()];
		double[] pht_dec = new double[time.length*phase0.size()];
		Complex[] b1tu_dec = new Complex[time.length*phase0.size()];
		
		for (int i = 0; i < phase0.size(); i++) {
			for (int j = 0; j < time.length; j++) {
				// Block i occupies indices N*i to N*i+N-1 for N points per element, so the copies
				// are contiguous.
				int index = j+time.length*i;
				b1t_dec[index] = b1t[j];
				pht_dec[index] = pht[j] + phase0.get(i);
				b1tu_dec[index] = new Complex(b1t_dec[index]).multiply(new Complex(-1).sqrt().multiply(new Complex(pht_dec[index])).exp());
				
			}
		}
		
		double[] absb1t = getComplexAbs(b1tu_dec);
		// The magnitude is kept and the sign of each phase is chosen by `lowToHignFiled`, which
		// flips the sweep direction across the whole train.
		for (int i = 0; i < b1tu_dec.length; i++) {
			if (lowToHignFiled) {
				b1tu_dec[i] = Complex.I.multiply(pht_dec[i]).exp().multiply(absb1t[i]); 	
			}else {
				b1tu_dec[i] = Complex.I.multiply(-pht_dec[i]).exp().multiply(absb1t[i]); 
			}		
		}
		
		setB1t(b1tu_dec);
		setB1tu(b1tu_dec);
		setPht(getAngle(b1tu_dec));
		
		
		
		
	}

	
}
