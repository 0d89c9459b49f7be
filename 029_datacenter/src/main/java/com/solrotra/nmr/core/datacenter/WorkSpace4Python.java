/*
 * Holds a WorkSpace together with an NmrDataID set at construction, and exposes both through
 * getters.
 */
package com.solrotra.nmr.core.datacenter;

public class  WorkSpace4Python {
	private WorkSpace workSpace = null;
	private NmrDataID nmrDataID = null;
	
	public WorkSpace4Python(WorkSpace workSpace, NmrDataID nmrDataID){
		this.workSpace = workSpace;
		this.nmrDataID = nmrDataID;
	}
	
	public WorkSpace getWorkSpace(){
		return this.workSpace;
	}
	
	public NmrDataID getNmrDataID(){
		return this.nmrDataID;
	}
}
