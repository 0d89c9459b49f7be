package com.solrotra.nmr.qnmr.quantify.entity;

import com.solrotra.nmr.qnmr.quantify.utils.CalculateUtils;

/**
 * The Class CCFParam.
 */
public class CCFParam {

	/** The name. */
	private String name = "";

	/** The ccf. */
	private double ccf = 0;

	/** The ns. */
	private int ns = 0;

	/** The gain. */
	private double gain = 0.0;

	/** The pulseseq. */
	private String pulseseq = "";
	
	/**
	 * Objects built with the no-arg constructor keep this 30 and the empty strings and zeros
	 * above.
	 */
	private float pulseAngle = 30;
	
	public CCFParam(){}
	
	public CCFParam(String name, double ccf, int ns, double gain, String pulseseq, float pulseAngle) {
		super();
		this.name = name;
		this.ccf = ccf;
		this.ns = ns;
		this.gain = gain;
		this.pulseseq = pulseseq;
		this.pulseAngle = pulseAngle;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the ccf.
	 * 
	 * @return the ccf
	 */
	public double getCcf() {
		return ccf;
	}

	/**
	 * Sets the ccf.
	 * 
	 * @param ccf
	 *            the new ccf
	 */
	public void setCcf(double ccf) {
		this.ccf = ccf;
	}

	/**
	 * Gets the ns.
	 * 
	 * @return the ns
	 */
	public int getNs() {
		return ns;
	}

	/**
	 * Sets the ns.
	 * 
	 * @param ns
	 *            the new ns
	 */
	public void setNs(int ns) {
		this.ns = ns;
	}

	/**
	 * Gets the gain.
	 * 
	 * @return the gain
	 */
	public double getGain() {
		return gain;
	}

	/**
	 * Sets the gain.
	 * 
	 * @param gain
	 *            the new gain
	 */
	public void setGain(double gain) {
		this.gain = gain;
	}

	/**
	 * Gets the pulseseq.
	 * 
	 * @return the pulseseq
	 */
	public String getPulseseq() {
		return pulseseq;
	}

	/**
	 * Sets the pulseseq.
	 * 
	 * @param pulseseq
	 *            the new pulseseq
	 */
	public void setPulseseq(String pulseseq) {
		this.pulseseq = pulseseq;
	}
	
	public float getPulseAngle() {
		return pulseAngle;
	}

	public void setPulseAngle(float pulseAngle) {
		this.pulseAngle = pulseAngle;
	}

	/**
	 * Columns are name, ccf, ns, gain, pulseseq, pulseAngle, in that order. Table code that reads
	 * them by index must follow this order. Only ccf goes through CalculateUtils formatting.
	 */
	public String[] getTableItemFormat(){
		return new String[]{ name,
						CalculateUtils.getDecimalNumber(ccf),
						String.valueOf(ns),
						String.valueOf(gain),
						pulseseq,
						String.valueOf(pulseAngle)
						};
	}

	@Override
	public String toString() {
		// ccf is fixed to six decimals here, e.g. 0.5 prints as "0.500000", so this text can
		// differ from the table column.
		return "CCFParam [name=" + name + ", ccf=" + String.format("%.6f", ccf) + ", ns=" + ns + ", gain=" + gain + ", pulseseq=" + pulseseq + ", pulseAngle=" + pulseAngle + "]";
	}
}
