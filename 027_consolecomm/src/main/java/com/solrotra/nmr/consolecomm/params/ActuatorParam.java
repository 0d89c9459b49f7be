/*
 * Holds one actuator's number, frequency and function string behind getters and setters. The only
 * constructor overwrites the defaults (1, 53, ISTMConstants.HBTUNE), so a null argument stays
 * null.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.constants.ISTMConstants;

public class ActuatorParam {
	private Integer actNo = 1;
	private Integer actFreq = 53;
	private String actFunc = ISTMConstants.HBTUNE;
	
	public ActuatorParam (Integer actNo, Integer actFreq, String actFunc) {
		this.actNo = actNo;
		this.actFreq = actFreq;
		this.actFunc = actFunc;
	}
	
	public Integer getActNo() {
		return actNo;
	}
	public void setActNo(Integer actNo) {
		this.actNo = actNo;
	}
	public Integer getActFreq() {
		return actFreq;
	}
	public void setActFreq(Integer actFreq) {
		this.actFreq = actFreq;
	}
	public String getActFunc() {
		return actFunc;
	}
	public void setActFunc(String actFunc) {
		this.actFunc = actFunc;
	}
}
