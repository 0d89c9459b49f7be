package com.solrotra.nmr.common.interfaces;

/**
 * 由 @link SpecExperiment中的方法相对应
 */
public interface ISwtDrawing {

	/**
	 * Only intensities are passed; no scale or axis values travel with them.
	 */
	void showData(float[] intensity);

}
