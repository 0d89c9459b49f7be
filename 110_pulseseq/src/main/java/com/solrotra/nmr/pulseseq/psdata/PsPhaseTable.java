package com.solrotra.nmr.pulseseq.psdata;

import com.solrotra.nmr.consolecomm.parameter.Parameter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keyed by phase parameter name. The LinkedHashMap keeps entries in insertion order.
 */
public class PsPhaseTable extends PsSet{
	/*
	 * key is the phase para name, value is its parameter object.
	 */
	private Map<String, Parameter> phaseMap;
	
	public PsPhaseTable() {
		this.phaseMap = new LinkedHashMap<>();
	}
	
	public Map<String, Parameter> getPhaseMap() {
		return phaseMap;
	}

	/**
	 * Stores the given map itself, so later changes to it show up here.
	 */
	public void setPhaseMap(Map<String, Parameter> phaseMap) {
		this.phaseMap = phaseMap;
	}
}
