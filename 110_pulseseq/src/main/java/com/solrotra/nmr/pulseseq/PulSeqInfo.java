/*
 * Mutable holder passed to convertPulSeq: a sequence time plus nested Integer-keyed maps of
 * receiver phases and acquisition point counts. LinkedHashMap keeps each map's iteration order
 * equal to its insertion order.
 */
package com.solrotra.nmr.pulseseq;

import java.util.LinkedHashMap;
import java.util.Map;

public class PulSeqInfo {
	public long psTime = 0;
	public Map<Integer, Map<Integer, Map<Integer, Double>>> recvPhaseMap = 
		new LinkedHashMap<Integer, Map<Integer,Map<Integer,Double>>>();
	public Map<Integer, Long> recvAcqPointMap = new LinkedHashMap<Integer, Long>();
	public Map<Integer, Map<Integer, Map<Integer, Long>>> drxAcqPointMap = 
			new LinkedHashMap<Integer, Map<Integer,Map<Integer,Long>>>();
}
