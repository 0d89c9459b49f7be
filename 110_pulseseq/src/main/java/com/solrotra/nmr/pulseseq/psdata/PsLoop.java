/*
 * Indexed loop container, psType 13. count defaults to "0" and the index variable name defaults to
 * "index". add appends nested items in order.
 */
package com.solrotra.nmr.pulseseq.psdata;

import java.util.LinkedList;
import java.util.List;

/**
 * loop集合
 *
 */
public class PsLoop extends PsSet{

	public String count = "0";
	public String index = "index";
	private List<PsSet> content;
	
	public PsLoop() {
		this.content = new LinkedList<>();
		this.psType = 13;
	}
	
	/**
	 * Returns the live list, so edits made by callers show up in the loop.
	 */
	public List<PsSet> getContent() {
		return content;
	}

	public void add(PsSet psSet){
		content.add(psSet);
	}	
}
