/*
 * Holds the six tunable thresholds of multiplet analysis with their defaults and compares
 * parameter sets by value. The copy constructor reads through the getters, and equals and hashCode
 * use the same six fields. Any added field must be handled in all three places, or copies would
 * stop matching their source.
 */
package com.solrotra.nmr.analysis.multiplets.others;

/**
 * 解析参数设置类
 */
public class MultipletAnalysisParameterSet {

	// 强度阈值：扫描的强度阈值，default:80
	private float intensThres;
	// 距离阈值(Hz)：同组峰间距离阈值(Hz)：同组峰的间距最大大于这个值，default:18
	private float peakDistThresHz;
	// 组内峰最大强度比阈值： 组内小峰的强度最大不超过组内最大峰的多少倍，default:0.15
	private float groupMaxIntesRatioThres;
	// 噪音的倍数，高于噪音多少倍的峰将被检测出来
	private float noiseMultiple;
	// 积分化简阈值
	private float intDiffThres;
	// 偶合常数化简 阈值
	private float coupDiffThres;

	/**
	 * The last three values, which have no default noted on their fields, start as a noise
	 * multiple of 5.0, an integration threshold of 0.04 and a coupling constant threshold of 0.10.
	 */
	public MultipletAnalysisParameterSet() {
		this.intensThres = 80;
		this.peakDistThresHz = 18;
		this.groupMaxIntesRatioThres = 0.15f;
		this.noiseMultiple = 5.0f;
		this.intDiffThres = 0.04f;
		this.coupDiffThres = 0.10f;
	}

	/**
	 * Calling the getters on a null source throws NullPointerException.
	 */
	public MultipletAnalysisParameterSet(MultipletAnalysisParameterSet mParaSet) {
		this.intensThres = mParaSet.getIntensThres();
		this.peakDistThresHz = mParaSet.getPeakDistThresHz();
		this.groupMaxIntesRatioThres = mParaSet.getGroupMaxIntesRatioThres();
		this.noiseMultiple = mParaSet.getNoiseMultiple();
		this.intDiffThres = mParaSet.getIntDiffThres();
		this.coupDiffThres = mParaSet.getCoupDiffThres();
	}

	public float getIntensThres() {
		return intensThres;
	}

	public void setIntensThres(float intensThres) {
		this.intensThres = intensThres;
	}

	public float getPeakDistThresHz() {
		return peakDistThresHz;
	}

	public void setPeakDistThresHz(float peakDistThresHz) {
		this.peakDistThresHz = peakDistThresHz;
	}

	public float getGroupMaxIntesRatioThres() {
		return groupMaxIntesRatioThres;
	}

	public void setGroupMaxIntesRatioThres(float groupMaxIntesRatioThres) {
		this.groupMaxIntesRatioThres = groupMaxIntesRatioThres;
	}

	public float getNoiseMultiple() {
		return noiseMultiple;
	}

	public void setNoiseMultiple(float noiseMultiple) {
		this.noiseMultiple = noiseMultiple;
	}

	public float getIntDiffThres() {
		return intDiffThres;
	}

	public void setIntDiffThres(float intDiffThres) {
		this.intDiffThres = intDiffThres;
	}

	public float getCoupDiffThres() {
		return coupDiffThres;
	}

	public void setCoupDiffThres(float coupDiffThres) {
		this.coupDiffThres = coupDiffThres;
	}

	@Override
	public int hashCode() {
		// Mixes each field's bit pattern in turn: result starts at 1 and becomes 31 * result +
		// bits for each field, in the same field order that equals checks.
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(coupDiffThres);
		result = prime * result + Float.floatToIntBits(groupMaxIntesRatioThres);
		result = prime * result + Float.floatToIntBits(intDiffThres);
		result = prime * result + Float.floatToIntBits(intensThres);
		result = prime * result + Float.floatToIntBits(noiseMultiple);
		result = prime * result + Float.floatToIntBits(peakDistThresHz);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// parameter set.
		if (getClass() != obj.getClass())
			return false;
		MultipletAnalysisParameterSet other = (MultipletAnalysisParameterSet) obj;
		// Comparing floatToIntBits instead of using == makes NaN equal to NaN and treats 0.0 and
		// -0.0 as different, which matches hashCode.
		if (Float.floatToIntBits(coupDiffThres) != Float.floatToIntBits(other.coupDiffThres))
			return false;
		if (Float.floatToIntBits(groupMaxIntesRatioThres) != Float.floatToIntBits(other.groupMaxIntesRatioThres))
			return false;
		if (Float.floatToIntBits(intDiffThres) != Float.floatToIntBits(other.intDiffThres))
			return false;
		if (Float.floatToIntBits(intensThres) != Float.floatToIntBits(other.intensThres))
			return false;
		if (Float.floatToIntBits(noiseMultiple) != Float.floatToIntBits(other.noiseMultiple))
			return false;
		if (Float.floatToIntBits(peakDistThresHz) != Float.floatToIntBits(other.peakDistThresHz))
			return false;
		return true;
	}
}
