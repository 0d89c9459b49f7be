/*
 * Holds one nucleus's tuning and matching settings as plain strings, each with its own getter and
 * setter and no checks or conversion.
 */
package com.solrotra.nmr.instrument.stm.model;

public class NucleusParamModel {
	/**
	 * Every field starts null until its setter runs, so callers must allow for unset values.
	 */
	private String name;
	private String tuneStep;
	private String matchStep;
	private String stepsForTuneMHz;
	private String status;
	private String initValue;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTuneStep() {
		return tuneStep;
	}
	public void setTuneStep(String tuneStep) {
		this.tuneStep = tuneStep;
	}
	public String getMatchStep() {
		return matchStep;
	}
	public void setMatchStep(String matchStep) {
		this.matchStep = matchStep;
	}
	
	public String getStepsForTuneMHz() {
		return stepsForTuneMHz;
	}
	public void setStepsForTuneMHz(String stepsForTuneMHz) {
		this.stepsForTuneMHz = stepsForTuneMHz;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInitValue() {
		return initValue;
	}
	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}
	
	
}
