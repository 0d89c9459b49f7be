package com.solrotra.nmr.rfcorrection.model;

import java.util.List;

/**
 * One frequency band of a channel, parsed from rfcheck.xml. RfCheckUtils treats freqMin as
 * inclusive and freqMax as exclusive. Unit conversions read refdb and refwatt from a channel's
 * first band only.
 */
public class Freqband {
    private double freqMax;
    private double freqMin;
    private double refdb;
    private double refwatt;
    private List<PowerLimit> powerLimits;
	/**
	 * @return the freqMax
	 */
	public double getFreqMax() {
		return freqMax;
	}
	/**
	 * @param freqMax the freqMax to set
	 */
	public void setFreqMax(double freqMax) {
		this.freqMax = freqMax;
	}
	/**
	 * @return the freqMin
	 */
	public double getFreqMin() {
		return freqMin;
	}
	/**
	 * @param freqMin the freqMin to set
	 */
	public void setFreqMin(double freqMin) {
		this.freqMin = freqMin;
	}
	/**
	 * @return the refdb
	 */
	public double getRefdb() {
		return refdb;
	}
	/**
	 * @param refdb the refdb to set
	 */
	public void setRefdb(double refdb) {
		this.refdb = refdb;
	}
	/**
	 * @return the refwatt
	 */
	public double getRefwatt() {
		return refwatt;
	}
	/**
	 * @param refwatt the refwatt to set
	 */
	public void setRefwatt(double refwatt) {
		this.refwatt = refwatt;
	}
	/**
	 * @return the powerLimits
	 */
	public List<PowerLimit> getPowerLimits() {
		return powerLimits;
	}
	/**
	 * @param powerLimits the powerLimits to set
	 */
	public void setPowerLimits(List<PowerLimit> powerLimits) {
		this.powerLimits = powerLimits;
	}

}
