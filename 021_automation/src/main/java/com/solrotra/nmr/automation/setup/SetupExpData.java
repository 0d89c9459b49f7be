/*
 * Pairs one ExpData with its setup options: a night flag, a submit flag, a parameter string and a
 * start time kept as text. Submit defaults to true, night to false, and the strings to empty.
 */
package com.solrotra.nmr.automation.setup;

import com.solrotra.nmr.automation.expmanager.ExpData;

public class SetupExpData {

	/**
	 * Null until setExpData is called, so readers must allow for null.
	 */
	private ExpData expData = null;
	private boolean isNight = false;
	private boolean isSubmit = true;
	private String params = "";
	private String start_time = "";
	
	public ExpData getExpData() {
		return expData;
	}
	public void setExpData(ExpData expData) {
		this.expData = expData;
	}
	public boolean isNight() {
		return isNight;
	}
	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}
	public boolean isSubmit() {
		return isSubmit;
	}
	public void setSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
