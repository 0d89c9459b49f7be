package com.solrotra.nmr.rfcorrection.model;

/**
 * One amplitude point of an RF correction curve. All fields are boxed and start as null with the
 * no-arg constructor. AmpChartDataUtils unboxes amp, originIntensity and correctedIntensity into
 * double arrays, so a null there throws a NullPointerException.
 */
public class Amp {
	private Integer amp;
	private Double originIntensity;
	private Double idealIntensity;
	private Double correctedIntensity;
	private Double correctedAmp;

	public Amp() {
	}

	/**
	 * Stores the arguments as given, with no range or null checks.
	 */
	public Amp(Integer amp, Double originIntensity, Double idealIntensity, Double correctedIntensity,
			Double correctedAmp) {
		super();
		this.amp = amp;
		this.originIntensity = originIntensity;
		this.idealIntensity = idealIntensity;
		this.correctedIntensity = correctedIntensity;
		this.correctedAmp = correctedAmp;
	}

	/**
	 * @return the amp
	 */
	public Integer getAmp() {
		return amp;
	}

	/**
	 * @param amp
	 *            the amp to set
	 */
	public void setAmp(Integer amp) {
		this.amp = amp;
	}

	/**
	 * @return the originIntensity
	 */
	public Double getOriginIntensity() {
		return originIntensity;
	}

	/**
	 * @param originIntensity
	 *            the originIntensity to set
	 */
	public void setOriginIntensity(Double originIntensity) {
		this.originIntensity = originIntensity;
	}

	/**
	 * @return the idealIntensity
	 */
	public Double getIdealIntensity() {
		return idealIntensity;
	}

	/**
	 * @param idealIntensity
	 *            the idealIntensity to set
	 */
	public void setIdealIntensity(Double idealIntensity) {
		this.idealIntensity = idealIntensity;
	}

	/**
	 * @return the correctedIntensity
	 */
	public Double getCorrectedIntensity() {
		return correctedIntensity;
	}

	/**
	 * @param correctedIntensity
	 *            the correctedIntensity to set
	 */
	public void setCorrectedIntensity(Double correctedIntensity) {
		this.correctedIntensity = correctedIntensity;
	}

	/**
	 * @return the correctedAmp
	 */
	public Double getCorrectedAmp() {
		return correctedAmp;
	}

	/**
	 * @param correctedAmp
	 *            the correctedAmp to set
	 */
	public void setCorrectedAmp(Double correctedAmp) {
		this.correctedAmp = correctedAmp;
	}

	@Override
	public String toString() {
		return "Amp [amp=" + amp + ", originIntensity=" + originIntensity + ", idealIntensity=" + idealIntensity
				+ ", correctedIntensity=" + correctedIntensity + ", correctedAmp=" + correctedAmp + "]";
	}

}
