package com.solrotra.nmr.rfcorrection.model;

/**
 * One power range of rfcheck.xml (dB, attributes min and max) and the level it maps to. The level
 * selects the PowerLimit of a frequency band.
 */
public class Power {
    private double powerMax;
    private double powerMin;
    private int level;
	/**
	 * @return the powerMax
	 */
	public double getPowerMax() {
		return powerMax;
	}
	/**
	 * @param powerMax the powerMax to set
	 */
	public void setPowerMax(double powerMax) {
		this.powerMax = powerMax;
	}
	/**
	 * @return the powerMin
	 */
	public double getPowerMin() {
		return powerMin;
	}
	/**
	 * @param powerMin the powerMin to set
	 */
	public void setPowerMin(double powerMin) {
		this.powerMin = powerMin;
	}
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

}
