/*
 * Plain holder of two public float arrays, with no behavior.
 */
package com.solrotra.nmr.algorithm.fitting;

public class StepOneResult {
	public float[][] std;
	public float[] noiselevel_value_col;
}
