/*
 * Holds a solvent name with an insertion-ordered map of parameters keyed by name; both start as
 * null, and the setters store the caller's references as they are.
 */
package com.solrotra.nmr.instrument.models;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import java.util.LinkedHashMap;

public class DigitalLockModel {
	
	private String solventName = null;
	private LinkedHashMap<String,Parameter> params = null;;
	
	
	public String getSolventName() {
		return solventName;
	}
	public void setSolventName(String solventName) {
		this.solventName = solventName;
	}
	public LinkedHashMap<String, Parameter> getParams() {
		return params;
	}
	public void setParams(LinkedHashMap<String, Parameter> params) {
		this.params = params;
	}

	
	
	

}
