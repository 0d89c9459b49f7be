/*
 * One time slice of the sequence: a map from channel number to that channel's element list.
 * Because it is a LinkedHashMap, it iterates in insertion order.
 */
package com.solrotra.nmr.pulseseq.psdata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PsTimeSlice extends PsSet{
	//key: channel number, value: element list
	Map<Integer, List<PsElem>> psChannelMap;
	
	public PsTimeSlice() {
		this.psChannelMap = new LinkedHashMap<>();
	}
	
	public Map<Integer, List<PsElem>> getPsChannelMap() {
		return psChannelMap;
	}

	/**
	 * Stores the given map object itself, so later changes to that map show through here.
	 */
	public void setPsChannelMap(Map<Integer, List<PsElem>> psChannelMap) {
		this.psChannelMap = psChannelMap;
	}
}
