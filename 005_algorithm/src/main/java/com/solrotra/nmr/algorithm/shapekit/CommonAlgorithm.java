/*
 * Stateless static helpers for the shape code: rotation matrices about x, y, z and about an
 * arbitrary axis, an evenly spaced grid, a Gaussian profile, and max, min, sum and peak
 * normalisation over real and complex arrays. getNormalizedResults builds on getAbsMaxValue, and
 * the complex getSum relies on Shapes.getAngle for each entry's angle. The real-array max, min and
 * max-abs helpers read arr[0] first, so an empty array throws.
 */
package com.solrotra.nmr.algorithm.shapekit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class CommonAlgorithm {
	
	/**
	 * Right-handed rotation by angle, in radians, about x; yrot and zrot follow the same pattern
	 * for the y and z axes.
	 */
	public static RealMatrix xrot(double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		RealMatrix m = new Array2DRowRealMatrix(new double[][]{
				{1,0,0},
				{0,cos,-sin},
				{0,sin,cos}
		});
		return m;
	}
	
	public static RealMatrix yrot(double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		RealMatrix m = new Array2DRowRealMatrix(new double[][] {
				{cos,0,sin},
				{0,1,0},
				{-sin,0,cos}
		});
		return m;
	}
	
	public static RealMatrix zrot(double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		RealMatrix m = new Array2DRowRealMatrix(new double[][]{
				{cos,-sin,0},
				{sin,cos,0},
				{0,0,1}
		});
		return m;
	}
	/**
	 * The count is (max − min)/interval formatted to four decimals and cut at the point, so a
	 * ratio of 3.99999 still gives 4 steps and 5 points: (0, 1, 0.25) yields 0, 0.25, 0.5, 0.75,
	 * 1.0. Locale.ROOT keeps the separator a dot so indexOf finds it; interval must be positive.
	 */
	public static double[] getDoubleArr(double minValue, double maxValue, double interval) {	
		DecimalFormat df01=new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		String index = df01.format((maxValue - minValue) / interval);
		int num = Integer.valueOf(index.substring(0, index.indexOf(".")));
		double[] doubleArr = new double[num + 1];
		for (int i = 0; i < doubleArr.length; i++) {
			doubleArr[i] = minValue;
			minValue += interval;
			// Repeated addition drifts, so the last point is rounded to six decimals here and
			// clamped to maxValue after the loop.
			if (i == doubleArr.length - 1) {
				df01=new DecimalFormat(".000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
				doubleArr[i] = Double.valueOf(df01.format(doubleArr[i]));
			}
		}
		if(doubleArr[doubleArr.length-1] > maxValue){
			doubleArr[doubleArr.length-1] = maxValue;
		}
		return doubleArr;
	}
	/**
	 * Computes exp(−(x−c)²/(2σ²)) with σ = params[0] and c = params[1], giving 1 at x = c and
	 * about 0.607 one σ away; returns null for null input, fewer than two params or σ = 0.
	 */
	public static double[] gaussmf(double[] x, double[] params) {
        return gaussmf2(x, params);
     }

    private static double[] gaussmf2(double[] x, double[] params) {
		if (x == null || params == null || params.length < 2 || 0 == params[0]) {
		    return null;
		}
		double sigma = params[0];
		double c = params[1];

		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++) {
		    y[i] = Math.exp(-(Math.pow(x[i] - c, 2) / (2 * Math.pow(sigma, 2))));
		}
		return y;
	}
	public static double getAbsMaxValue(double[] arr) {
		double maxValue = Math.abs(arr[0]);
		for (int i = 1; i < arr.length; i++) {
			if (Math.abs(arr[i]) > maxValue) {
				maxValue = Math.abs(arr[i]);
			}
		}
		return maxValue;
	}
	/**
	 * Starts from 0 rather than arr[0], so an empty array gives 0 instead of throwing.
	 */
	public static double getAbsMaxValue(Complex[] arr) {
		double maxValue = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].abs() > maxValue) {
				maxValue = arr[i].abs();
			}
		}
		return maxValue;
	}
	/**
	 * Scales so the largest magnitude becomes 1: [2, −4, 1] becomes [0.5, −1, 0.25]; an all-zero
	 * array has max 0 and every entry becomes NaN.
	 */
	public static double[] getNormalizedResults(double[] arr) {
		double max = getAbsMaxValue(arr);
		double[] result = new double[arr.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = arr[i] / max;
			
		}
		return result;
	}
	/**通过将复数数组中每一项除以max, 来得到normalized result*/
	public static Complex[] getNormalizedResults(Complex[] arr) {
		double max  = getAbsMaxValue(arr);
		Complex[] result = new Complex[arr.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = arr[i].divide(max);
		}
		return result;
	}
	public static double getMaxValue(double[] arr) {
		double maxValue = arr[0];
		for (int i = 1; i < arr.length; i++) {
			if (arr[i] > maxValue) {
				maxValue = arr[i];
			}
		}
		return maxValue;
	}
	public static int getMaxValue(int[] arr) {
		int maxValue = arr[0];
		for (int i = 1; i < arr.length; i++) {
			if (arr[i] > maxValue) {
				maxValue = arr[i];
			}
		}
		return maxValue;
	}
	public static double getMinValue(double[] arr) {
		double minValue = arr[0];
		for (int i = 1; i < arr.length; i++) {
			if (arr[i] < minValue) {
				minValue = arr[i];
			}
		}
		return minValue;
	}
	public static double getSum(double[] arr) {
		double sum = 0;
		for (int i = 0; i < arr.length; i++) {
			sum += arr[i];
		}
		return sum;
	}
	public static double getSum(Complex[] arr) {
	    return getSum2(arr);
	}

    /**
     * Adds |z|·cos(angle) for each entry, with the angles taken from getAngle on a new Shapes
     * instance.
     */
    private static double getSum2(Complex[] arr) {
		double[] absArr = new double[arr.length];
		double[] angleArr = new Shapes().getAngle(arr);
		double sum = 0;
		for (int i = 0; i < absArr.length; i++) {
			absArr[i] = arr[i].abs();
			sum += absArr[i] * Math.cos(angleArr[i]);
		}
		return sum;
	}
	public static RealMatrix bloch_rotate(double phi, double theta, double alpha) {
	    return bloch_rotate2(phi, theta, alpha);
	}

    /**
     * Rotation by alpha about the unit axis (sin θ cos φ, sin θ sin φ, cos θ), with entries
     * matching Rodrigues' formula; with theta = 0 the axis is z and the matrix equals zrot(alpha).
     */
    private static RealMatrix bloch_rotate2(double phi, double theta, double alpha) {
		double c1 = Math.cos(phi);
		double s1 = Math.sin(phi);
		double c2 = Math.cos(theta);
		double s2 = Math.sin(theta);
		double c3 = Math.cos(alpha);
		double s3 = Math.sin(alpha);
		double m11 = c1*c1*c2*c2*c3-c1*c2*s1*s3+c1*c1*s2*s2+c1*c2*s1*s3+s1*s1*c3;
		double m12 = c1*c2*c2*c3*s1-c2*s1*s1*s3+c1*s1*s2*s2-c1*c1*c2*s3-c1*s1*c3;
		double m13 = -c1*c2*c3*s2+c1*c2*s2+s1*s2*s3;
		double m21 = c1*c2*c2*c3*s1+c1*c1*c2*s3+c1*s1*s2*s2+s1*s1*c2*s3-c1*c3*s1;
		double m22 = s1*s1*c2*c2*c3+c1*c2*s1*s3+s1*s1*s2*s2-c1*s1*c2*s3+c1*c1*c3;
		double m23 = -s1*s2*c2*c3-c1*s2*s3+s1*s2*c2;
		double m31 = -c1*c2*c3*s2+c1*c2*s2-s1*s2*s3;
		double m32 = -s1*s2*c2*c3+c2*s1*s2+c1*s2*s3;
		double m33 = s2*s2*c3+c2*c2;
		RealMatrix m = new Array2DRowRealMatrix(new double[][] {
				{m11,m12,m13},
				{m21,m22,m23},
				{m31,m32,m33}
		});
		return m;
	}
}
