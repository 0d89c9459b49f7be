/*
 * Default factors for baseline correction, kept per algorithm and per 1D or 2D data.
 */
package com.solrotra.nmr.process.baselinecorrection.others;

public class DefaultBLValue {
	
	public final static int bcri_1D_noiseFactor = 4;
	
	public final static int bcri_2D_noiseFactor = 5;
	
	/**
	 * 2D 独有。
	 */
	public final static float bcri_2D_cwtfactor_row = 0.01f;
	
	/**
	 * 2D 独有。
	 */
	public final static float bcri_2D_cwtfactor_col = 0.007f;
	
	public final static float arplse_1D_cwtFactor = 0.1f;
	
	public final static int arplse_1D_lamda = 8;
	
	public final static float arplse_2D_cwtFactor = 0.008f;
	
	public final static int arplse_2D_lamda = 6;
	
	public final static float iarplse_1D_cwtFactor = 0.0003f;

	/**
	 * A boxed Integer, unlike the other lamda defaults. The 1D command path passes a null lamda
	 * rather than this value.
	 */
	public final static Integer iarplse_1D_lamda = 13;
}
