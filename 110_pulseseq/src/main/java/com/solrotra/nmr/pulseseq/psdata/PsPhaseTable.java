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
	private Map<String, Parameter> pahseMap;
	
	public PsPhaseTable() {
		this.pahseMap = new LinkedHashMap<>();
	}
	
	public Map<String, Parameter> getPahseMap() {
		return pahseMap;
	}

	/**
	 * Stores the given map itself, so later changes to it show up here.
	 */
	public void setPahseMap(Map<String, Parameter> pahseMap) {
		this.pahseMap = pahseMap;
	}
}
