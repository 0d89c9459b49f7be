/*
 * Loop container, psType 48, that keeps nested PsSet items in insertion order. count is a string
 * that defaults to "0".
 */
package com.solrotra.nmr.pulseseq.psdata;

import java.util.LinkedList;
import java.util.List;

public class PsHardLoop extends PsSet{
	public String count = "0";
	private List<PsSet> content = new LinkedList<>();

	/**
	 * Returns the live list, so changes made by callers alter this loop's content.
	 */
	public List<PsSet> getContent() {
		return content;
	}

	public PsHardLoop() {
		this.psType = 48;
	}
	public void add(PsSet psSet) {
		content.add(psSet);
	}
}
