/*
 * Computes the power level of a shaped pulse whose amplitude is given as a Fourier series.
 * calcShapedPlvl samples the named shape to get its integral factor and passes it to
 * Shape.calcGamaB1max, with the pulse length in microseconds scaled to seconds, to get the peak
 * field. Shape.calcChangeOfPowerLevel then turns that field into a decibel change against the hard
 * 90-degree pulse, and the change is subtracted from the 90-degree power level.
 */
package com.solrotra.nmr.consolecomm.shape;

public class Eburp1 extends Shape{
	
	public Eburp1(){
		
	}
	
	public double calcShapedPlvl(String shapeType, int size, double pulseLength_t, double rotationAngle, 
				double hardPulseLength_90, double TPPowerLevel_90){
		
		// The name is lower-cased so that "EBURP1" and "eburp1" select the same coefficient table.
		double integralFactor = calIntegralFactor(shapeType.toLowerCase(), size, pulseLength_t);
		double gamaB1max = super.calcGamaB1max(pulseLength_t*(Math.pow(10, -6)), rotationAngle, integralFactor);
		double changeOfPowerLevel = super.calcChangeOfPowerLevel(pulseLength_t, hardPulseLength_90, gamaB1max);
		
		return (TPPowerLevel_90 - changeOfPowerLevel);
	}
	
	private double calIntegralFactor(String shapeType, int size, double pulseLength_t) {
		
		double tp = pulseLength_t*(Math.pow(10, -6));
		double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp/(size - 1));
		
		double w = 2 * Math.PI/tp;
		
		double[] an = null;
		double[] bn = null;
		
		// shapeType must match one of these six cases, because an and bn stay null otherwise. In
		// every table an holds one more entry than bn, since an[0] is the constant term and
		// an[i+1] pairs with bn[i].
		switch(shapeType){
		case "uburp":
			an = new double[]{0.27,-1.42,-0.37,-1.84,4.40,-1.19,0.00,-0.37,0.50,-0.31,0.18,-0.21,0.23,-0.12,0.07,-0.06,0.06,-0.04,0.03,-0.02,0.02};
			// For uburp and reburp, bn is left all zeros, so the sine terms add nothing and the
			// shape is a pure cosine series.
			bn = new double[an.length - 1];
			break;
		case "iburp1":
			an = new double[]{0.50,0.70,-0.15,-0.94,0.11,-0.02,-0.04,0.01,-0.02,-0.01};
			bn = new double[]{-1.54,1.01,-0.24,-0.04,0.08,-0.04,-0.01,0.01,-0.01};
			break;
		case "iburp2":
			an = new double[]{0.50,0.81,0.07,-1.25,-0.24,0.07,0.11,0.05,-0.02,-0.03,-0.02,0.00};
			bn = new double[]{-0.68,-1.38,0.20,0.45,0.23,0.05,-0.04,-0.04,0.0,0.01,0.01};
			break;
		case "eburp1":
			an = new double[]{0.23,0.88,-1.04,-0.24,0.14,0.03,0.04,-0.03,0.01};
			bn = new double[]{-0.40,-1.42,0.77,0.06,0.03,-0.04,-0.02,0.01};
			break;
		case "eburp2":
			an = new double[]{0.26,0.91,0.29,-1.28,-0.05,0.04,0.02,0.06,0.00,-0.02,0.00};
			bn = new double[]{-0.16,-1.82,0.18,0.42,0.07,0.07,-0.01,-0.04,0.00,0.00};
			break;
		case "reburp":
			an = new double[]{0.49,-1.02,1.11,-1.57,0.83,-0.42,0.26,-0.16,0.10,-0.07,0.04,-0.03,0.01,-0.02,0.00,-0.01};
			int size1 = an.length;
			bn = new double[size1 - 1];
			break;
		}
		
		double[] b1t0 = new double[time.length];
		
		// Every sample starts from the constant term a0·w. The harmonics for n = i+1 are then
		// added on, each scaled by the same w.
		for (int i=0; i<b1t0.length;i++) {
			b1t0[i] = an[0] * w;
		}
		
		double[] bfor = new double[time.length];
		for (int i=0; i<bn.length;i++) {
			for (int j=0; j<time.length; j++) {
				bfor[j] = (an[i+1] * Math.cos((i + 1) * w * time[j]) + bn[i] * Math.sin((i + 1) * w * time[j])) * w; 
				b1t0[j] = b1t0[j] + bfor[j];
			}
		}
		
		double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);
		
		// The mean sample divided by the largest magnitude gives the result. For samples [1, 0.5,
		// 0] this is 1.5/(1·3) = 0.5. Scaling every sample by one factor leaves it unchanged.
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
		
		return integralFactor;
	}


}
