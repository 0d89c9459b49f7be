/*
 * Holds one switch position of a channel: the drive position number, a description and a frequency
 * pair.
 */
package com.solrotra.nmr.core.probehead;

/**
 * 指定开关位置参数
 */
public class ProbeHeadSwitchPosition {

	/**
	 * 马达的drive 位置
	 */
	private Integer posValue;
	
	/**
	 * 位置描述
	 */
	private String description;
	
	/**
	 * drive 可取的最大频率 Mhz
	 */
	private Float maxFreq ;
	
	/**
	 * 位置可取的最小频率 Mhz
	 */
	private Float minFreq ;
	
	/**
	 * Parameters run maxFreq then minFreq, the reverse of the min-max order used for ranges
	 * elsewhere, and are stored as given with no check between them.
	 */
	public ProbeHeadSwitchPosition(Integer posValue,String description,Float maxFreq,Float minFreq) {
		this.posValue = posValue;
		this.description = description;
		this.maxFreq = maxFreq;
		this.minFreq = minFreq;
	}

	public Integer getPosValue() {
		return posValue;
	}

	public void setPosValue(Integer posValue) {
		this.posValue = posValue;
	}

	public Float getMaxFreq() {
		return maxFreq;
	}

	public void setMaxFreq(Float maxFreq) {
		this.maxFreq = maxFreq;
	}

	public Float getMinFreq() {
		return minFreq;
	}

	public void setMinFreq(Float minFreq) {
		this.minFreq = minFreq;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
