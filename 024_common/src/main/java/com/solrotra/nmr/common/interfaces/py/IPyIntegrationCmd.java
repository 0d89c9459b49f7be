package com.solrotra.nmr.common.interfaces.py;

/**
 * batchIntegration is the only method here without a workspace overload. segRangeInHz is
 * one-dimensional but segRangeInPpm is two-dimensional, so the two ranges are passed in different
 * shapes.
 */
public interface IPyIntegrationCmd {

	// will call noready
	public float[] calcIntegrations(float[][] spec) throws Exception;

	// will call noready
	public void UpdateIntegrationShow() throws Exception;

	// will call noready
	public void segementIntegration(float[] segRangeInHz, float[][] segRangeInPpm, float integ_threshold,
			float hz_threshold) throws Exception;

	// will call noready
	public void batchIntegration() throws Exception;

	// will call noready
	public void exportIntegralList() throws Exception;

	// will call noready
	public float[] getCenterFreqOfIntegrals() throws Exception;

	// will call noready
	public float[] getRefValueOfIntegrals() throws Exception;

	// with @ws
	// will call noready
	public float[] calcIntegrations(Object ws, float[][] spec) throws Exception;

	// will call noready
	public void UpdateIntegrationShow(Object ws) throws Exception;

	// will call noready
	public void segementIntegration(Object ws, float[] segRangeInHz, float[][] segRangeInPpm, float integ_threshold,
			float hz_threshold) throws Exception;

	// will call noready
	public void exportIntegralList(Object ws) throws Exception;

	// will call noready
	public float[] getCenterFreqOfIntegrals(Object ws) throws Exception;

	// will call noready
	public float[] getRefValueOfIntegrals(Object ws) throws Exception;
}
