/*
 * Shared shaped-pulse arithmetic: pulse width from a bandwidth, the peak field from pulse length,
 * angle and integral factor, and its decibel change.
 */
package com.solrotra.nmr.consolecomm.shape;

public class Shape {
		
	public Shape() {
		
	}
	
	public double calShapedPw(double bandwidthFactor, double bandwidth) {
		
		return bandwidthFactor/bandwidth * Math.pow(10, 6);
	}
	
	public double calcGamaB1max(double tp, double angle, double integralFactor) {
		
		// With tp = 0.001 s, angle 90 and integral factor 0.5: 360/90 = 4, so 1/0.004 = 250, and
		// 250/0.5 = 500.
		double gammaB1 =  1/(tp * (360/angle))/integralFactor;
		
		return gammaB1;
	}
	
	public double calcChangeOfPowerLevel(double pulseLength, double hardPulseLength_90, double gamaB1max) {
	
		// 90 degree pulse length in microseconds that corresponds to gamaB1max
		double corresp_90 = 250000.0/gamaB1max;
		
		double db = 20 * Math.log10(corresp_90/hardPulseLength_90);
		
		return db;
	}
	
}
