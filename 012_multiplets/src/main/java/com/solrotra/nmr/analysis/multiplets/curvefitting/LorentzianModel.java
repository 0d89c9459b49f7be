/*
 * Evaluates a sum of Lorentzian peaks and its gradient for Commons Math curve fitting. The
 * parameters are read as consecutive (A, x0, gamma) triplets, where A is the peak height and gamma
 * is the full width at half height.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import org.apache.commons.math3.analysis.ParametricUnivariateFunction;

public class LorentzianModel  implements ParametricUnivariateFunction{
	@Override
	public double[] gradient(double x, double... parameters) {
		int numTriplets=parameters.length/3;
		double[] results=new double[parameters.length];
		for(int i=0;i<numTriplets;i++)
		{
			double A=parameters[i*3];
			double x0=parameters[i*3+1];
			double gamma=parameters[i*3+2];
			// At x = x0 + gamma/2 the ratio is 1, so commonDenom is 2 and the peak gives A/2.
			// Entries beyond the last full triplet are ignored and their gradient slots stay 0.
			double commonDenom = 1+Math.pow((x-x0)/(gamma/2),2);
			results[i*3]=1/(commonDenom);
			results[i*3 + 1] = 8 * A *(x-x0)/ ( Math.pow(gamma, 2) * commonDenom * commonDenom )  ;
			results[i*3 + 2] = 8 * A *(x-x0)*(x-x0)/ ( Math.pow(gamma, 3) * commonDenom * commonDenom )  ;
		}		
		return results;
	}
	@Override
	public double value(double x, double... parameters) {
		double sum=0;
		int numTriplets=parameters.length/3;
		for(int i=0;i<numTriplets;i++)
		{
			double A=parameters[i*3];
			double x0=parameters[i*3+1];
			double gamma=parameters[i*3+2];
			sum+=A/(1+Math.pow((x-x0)/(gamma/2),2));
		}
		return sum;
	}
}
