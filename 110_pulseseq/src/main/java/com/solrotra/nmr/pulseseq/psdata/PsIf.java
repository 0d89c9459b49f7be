/*
 * Conditional container, psType 12, holding a condition string in codition and the nested PsSet
 * items appended by add.
 */
package com.solrotra.nmr.pulseseq.psdata;

import java.util.LinkedList;
import java.util.List;

public class PsIf extends PsSet{
	public String codition = "";
	List<PsSet> content = new LinkedList<PsSet> ();
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<PsSet> getContent() {
		return content;
	}

	public PsIf() {
		this.psType = 12;
	}
	
	public void add (PsSet psSet) {
		content.add(psSet);
	}
}
