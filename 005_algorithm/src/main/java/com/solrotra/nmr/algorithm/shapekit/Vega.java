/*
 * Builds a Vega-type amplitude-only shaped pulse and hands it to the `Shapes` base class. The
 * shape is a constant plus seven cosine harmonics over the pulse length, with the coefficient set
 * picked by `shapeType`. Each public entry point calls `epgVega` first, so the stored B1 waveform
 * and integral factor are ready before any base-class routine reads them. `process` and
 * `calcIntegration` also compute the B1 maximum from the rotation angle before delegating.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Vega extends Shapes{
	public void process(String shapeType,int size,double pulseLength,double rotationAngle,String type,boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;
		epgVega(shapeType,size,pulseLength,rotationAngle);
		calcGamaB1max(pulseLength*Math.pow(10, -6), rotationAngle,pulseLength);
		super.process(shapeType, pulseLength, type, isSpecReverse);
		
	}
	
	public void multipleProcess(String shapeType,int size, double pulseLength, double rotationAngle, double[] frequencies, double[] phases,
			double[] scaling, String type, int alignment,boolean isSpecReverse) {
		epgVega(shapeType,size,pulseLength,rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment,isSpecReverse);

		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
		
	}
	
	
	public void singleProcess(String shapeType,int size, double pulseLength, double rotationAngle, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase, String type,boolean isSpecReverse) {
		epgVega(shapeType,size,pulseLength,rotationAngle);
		super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}
	
	
	
	public void calcIntegration(String shapeType,int size,double pulseLength,double rotationAngle,double hardPulseLength_90) {
		
		epgVega(shapeType,size,pulseLength,rotationAngle);
		calcGamaB1max(pulseLength*Math.pow(10, -6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
		
	}
	private void epgVega(String shapeType,int size,double pulseLength,double rotationAngle) {
		// `pulseLength` is in microseconds and is converted to seconds; the grid runs from 0 to
		// `tp` in steps of `tp/(size-1)`.
		double tp = pulseLength*Math.pow(10, -6);
		double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp/(size-1));
		
		// Fundamental angular frequency of one period spanning the pulse; harmonic n uses n*w, so
		// a 1 ms pulse gives w of about 6283 rad/s.
		double w = 2*Math.PI/tp;
		
		double[]w_nx = null;
		// Entry 0 of each table is the constant term and entries 1 to 7 are the cosine amplitudes
		// of harmonics 1 to 7.
		switch (shapeType) {
		case "ivega":
			w_nx = new double[] {0.50,-0.88,0.96,-2.82, 2.92, 2.00, -1.17, -0.96};

			break;
		case "evega1":
			w_nx = new double[] {0.25,-1.265,0.6,-3.91, 1.44, 1.83, -1.33, -2.23};


			break;
		case "evega2":
			w_nx = new double[] {0.75,-0.46,1.39,-1.61, 4.17, 1.80, -0.78, -0.06};

			break;
		default:
			break;
		}
		double[] b1t0 = new double[time.length];
		for (int i = 0; i < b1t0.length; i++) {
			b1t0[i] = w_nx[0];
		}
		double[] bnx = new double[time.length];
		// Accumulates b1(t) = a0 + sum over n of a_n*cos(n*w*t); `bnx` only holds the current
		// harmonic's term before it is added.
		for (int i = 0; i < w_nx.length-1; i++) {
			for (int j = 0; j < time.length; j++) {	
				bnx[j] = w_nx[i+1] * Math.cos((i+1)*w*time[j]);
				b1t0[j] = b1t0[j]+bnx[j];
			}
		}
		double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);
		setB1t(b1t);
		
		// Mean of the normalized shape divided by its peak magnitude; a flat waveform would give
		// 1.
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		setIntegralFactor(integralFactor);
	}
}
