/*
 * Integer codes for external-control packages: a package kind (CP_ACK or CP_CMD) and a command
 * type.
 */
package com.solrotra.nmr.extctrl.protocol.constants;

public abstract interface IExtCtrlPkgConstants
{
	static final int CP_ACK = 0x0;
	
	static final int CP_CMD = 0x1;
	
	/**
	 * Inject types run 1 to 4 as request, accept, reject, finish; eject repeats the pattern at 5
	 * to 8.
	 */
	static final int CPT_REQUEST_INJECT = 1;
	
	static final int CPT_ACCEPT_INJECT = 2;
	
	static final int CPT_REJECT_INJECT = 3;
	
	static final int CPT_FINISH_INJECT = 4;
	
	static final int CPT_REQUEST_EJECT = 5;
	
	static final int CPT_ACCEPT_EJECT = 6;
	
	static final int CPT_REJECT_EJECT = 7;
	
	static final int CPT_FINISH_EJECT = 8;
}
