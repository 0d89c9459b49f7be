package com.solrotra.nmr.rfcorrection.model;

/**
 * Duty ceiling inside one band. It applies to a Power entry with an equal level.
 */
public class PowerLimit {
    private double maxDuty; 
    private int level;
	/**
	 * @return the maxDuty
	 */
	public double getMaxDuty() {
		return maxDuty;
	}
	/**
	 * @param maxDuty the maxDuty to set
	 */
	public void setMaxDuty(double maxDuty) {
		this.maxDuty = maxDuty;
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
