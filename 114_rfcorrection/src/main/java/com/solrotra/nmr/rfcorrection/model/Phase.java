package com.solrotra.nmr.rfcorrection.model;

/**
 * Phase entry with delta and aftercorr. The no-arg constructor leaves every field null, and the
 * setters accept null.
 */
public class Phase {
	private Integer phase;
	private Double delta;
	private Double aftercorr;

	/**
	 * @return the phase
	 */
	public Integer getPhase() {
		return phase;
	}

	/**
	 * @param phase
	 *            the phase to set
	 */
	public void setPhase(Integer phase) {
		this.phase = phase;
	}

	/**
	 * @return the delta
	 */
	public Double getDelta() {
		return delta;
	}

	/**
	 * @param delta
	 *            the delta to set
	 */
	public void setDelta(Double delta) {
		this.delta = delta;
	}

	/**
	 * @return the aftercorr
	 */
	public Double getAftercorr() {
		return aftercorr;
	}

	/**
	 * @param aftercorr
	 *            the aftercorr to set
	 */
	public void setAftercorr(Double aftercorr) {
		this.aftercorr = aftercorr;
	}

	@Override
	public String toString() {
		return "Phase [phase=" + phase + ", delta=" + delta + ", aftercorr=" + aftercorr + "]";
	}

	public Phase(Integer phase, Double delta, Double aftercorr) {
		super();
		this.phase = phase;
		this.delta = delta;
		this.aftercorr = aftercorr;
	}

	public Phase() {
	}

}
