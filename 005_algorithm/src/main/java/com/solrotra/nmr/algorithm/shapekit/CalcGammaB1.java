/*
 * Finds a B1 scale for a shaped pulse. One way simulates the pulse, sweeping trial scales until
 * the inversion averaged over three offsets passes a threshold. The other divides a target
 * rotation angle by the summed per-step flip angles. The ForSimple and ForComplex methods also
 * rewrite the caller's amplitude and phase arrays in place, rescaling amplitudes by the computed
 * value.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class CalcGammaB1 {

	/**
	 * tp is in seconds; pht must be non-null with at least one entry per b1t sample.
	 */
	public double getGammaB1(double tp, double pulseLength,
			double[] b1t, double[] pht) {
		return computeGammaB1(tp, pulseLength, b1t, pht);
	}

	private double computeGammaB1(double tp, double pulseLength,
			double[] b1t, double[] pht) {
		double timeStep = tp / (b1t.length - 1);
		// Scale range in Hz: tp 0.001 s gives 30000, sampled every scanRange/99 ≈ 303 Hz.
		double scanRange = 30.0 / tp;
		double[] rB1 = CommonAlgorithm.getDoubleArr(0, scanRange, scanRange / 99.0);
		RealMatrix meanMxyz = new Array2DRowRealMatrix(new double[3][rB1.length]);
		
		for (int i = 0; i < rB1.length; i++) {
			double[] w1 = new double[b1t.length];
			for (int j = 0; j < b1t.length; j++) {
                // b1t acts as a relative shape multiplied by the trial scale; the first scale is
                // 0, so every step is free precession, mz stays 1, and that point's negated mean
                // is -1.
                w1[j] = b1t[j] * rB1[i] * 2 * Math.PI;
            }
			
			// Three fixed offsets at which each trial scale is evaluated; the profile uses their
			// mean.
			double[] offset = new double[]{-1000, 0, 800};
			RealMatrix mxyz = new Array2DRowRealMatrix(new double[3][offset.length]);
			
			for (int k = 0; k < offset.length; k++) {
				double[][] theta = new double[1][w1.length];
				double[][] alpha = new double[1][w1.length];
				for (int j = 0; j < w1.length; j++) {
                    if (w1[j] == 0) {
                        theta[0][j] = 0;
                        alpha[0][j] = offset[k] * timeStep;
                    } else {
                        theta[0][j] = Math.atan(w1[j] / offset[k]);
                        alpha[0][j] = w1[j] * timeStep / Math.sin(theta[0][j]);
                    }
                }
				
				double[] phi = new double[pht.length];
				for (int j = 0; j < phi.length; j++) {
                    phi[j] = pht[j] + Math.PI / 2.0;
                }
				
				RealMatrix m0 = new Array2DRowRealMatrix(new double[][]{{0.0}, {0.0}, {1.0}});
				for (int n = 0; n < w1.length; n++) {
					RealMatrix rMatrix = CommonAlgorithm.bloch_rotate(phi[n],
							theta[0][n], alpha[0][n]);
					m0 = rMatrix.multiply(m0);
				}
				
				for (int t = 0; t < 3; t++) {
					double m0Arr[][] = m0.getData();
					mxyz.setEntry(t, k, m0Arr[t][0]);
				}
			}
			
			// average the magnetization over the sampled offsets
			for (int t = 0; t < 3; t++) {
				double column[] = mxyz.getRow(t);
				double average = CommonAlgorithm.getSum(column) / column.length;
				meanMxyz.setEntry(t, i, average);
			}
		}
		
		double[] mean2 = meanMxyz.getRow(2);
		for (int i = 0; i < mean2.length; i++) {
            // Negates the mean mz so a complete inversion reads +1.
            mean2[i] = -mean2[i];
        }

		// Fine grid of step scanRange/1e7, e.g. 0.003 Hz for scanRange 30000, on which the
		// threshold crossing is located.
		double[] xi = CommonAlgorithm.getDoubleArr(0, scanRange, scanRange / 10000000.0);   
        double[] yi = new double[xi.length];   
        SplineInterpolator spine=new SplineInterpolator();  
        PolynomialSplineFunction splineFunc = spine.interpolate(rB1, mean2);  
        for (int i = 0; i < xi.length; i++) {  
            yi[i]=splineFunc.value(xi[i]);
        }

        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < yi.length; i++) {
            // Keeps points where the negated mean mz exceeds 0.9999; the smallest such index is
            // the lowest scale that reaches near-full inversion.
            double num = yi[i] - 0.9999;
            if (num > 0) {
                indexes.add(i);
            }
        }

        // If no point exceeds the threshold the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        int min = indexes.get(0);
        for (int i = 0; i < indexes.size(); i++) {
            if (indexes.get(i) < min) {
                min = indexes.get(i);
            }
        }
		return xi[min];
	}
	
	/**
	 * Scale that makes the summed flip angles b1t·timeStep·2π equal rotationAngle in degrees: 1001
	 * steps of amplitude 1 with timeStep 1e-6 s and 90° give (π/2) / 0.0062895 ≈ 249.75. A zero
	 * sum gives an infinite or NaN result.
	 */
	private double getGammaB1(double b1t[], double timeStep, double rotationAngle) {
		double[] alpha0 = new double[b1t.length];
		for (int i = 0; i < alpha0.length; i++) {
            alpha0[i] = b1t[i] * timeStep * 2 * Math.PI;
        }
		double flipAngle = rotationAngle * Math.PI / 180.0;
		double flipSum = 0.0;
		for (int i = 0; i < b1t.length; i++) {
            flipSum += alpha0[i];
        }
		return flipAngle / flipSum;
	}

	public double getGammaB1(String shapes, double[] amplitude, double[] phase, double pulseLength,
			double rotationAngle) {
		for (int i = 0; i < phase.length; i++) {
            phase[i] = Math.cos(phase[i]);
        }
		double maxB1t = CommonAlgorithm.getAbsMaxValue(amplitude);
		for (int i = 0; i < amplitude.length; i++) {
            amplitude[i] = amplitude[i] / maxB1t;
        }

		return 0.0;
	}
	
	/**
	 * Rewrites both caller arrays in place: each phase becomes its cosine, and each amplitude is
	 * divided by CommonAlgorithm.getAbsMaxValue(amplitude) and multiplied by gammaB1.
	 */
	public double getGammaB1ForSimple(Shapes shape, String shapes, double[] amplitude, 
			double[] phase, double size, double pulseLength, double rotationAngle, double offsetRange) {
		for (int i = 0; i < phase.length; i++) {
            phase[i] = Math.cos(phase[i]);
        }
		// gammaB1 is taken from the unscaled amplitudes, so this call must come before the
		// rescaling loop.
		double gammaB1 = getGammaB1(amplitude, shape.getTimeStep(pulseLength, size), rotationAngle);
		
		double maxB1t = CommonAlgorithm.getAbsMaxValue(amplitude);
		
		for (int i = 0; i < amplitude.length; i++) {
            amplitude[i] = amplitude[i] / maxB1t * gammaB1;
        }
		return gammaB1;
	}

	/**
	 * Converts the caller's phases from degrees to radians in place, e.g. 90 becomes π/2, then
	 * scales amplitudes as getGammaB1ForSimple does.
	 */
	public double getGammaB1ForComplex(Shapes shape, String shapes, double[] amplitude, double[] phase,
			double size, double pulseLength, double rotationAngle, double offsetRange) {
		
		for (int i = 0; i < phase.length; i++) {
            phase[i] = phase[i] / 180.0 * Math.PI;
        }
		double gammaB1 = getGammaB1(amplitude, shape.getTimeStep(pulseLength, size), rotationAngle);
		
		double maxB1t = CommonAlgorithm.getAbsMaxValue(amplitude);
		for (int i = 0; i < amplitude.length; i++) {
            amplitude[i] = amplitude[i] / maxB1t * gammaB1;
        }
        // shape keeps a reference to the caller's converted phase array, not a copy.
        shape.pht = phase;
		return gammaB1;
	}

}
