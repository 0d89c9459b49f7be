/*
 * Static diffusion coefficient bounds, 0 to 40, plus a fixed count of 256 points.
 */
package com.solrotra.nmr.analysis.exponentialfitting.constant;

public class DosyConstant {

	public static double diffusionCoefficientMin = 0;
	public static double diffusionCoefficientMax = 40;
	public static final int diffPointNum = 256;
	
	
	private DosyConstant(){};
	
}
