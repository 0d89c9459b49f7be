package com.solrotra.nmr.pulseseq.psdata;

public class PsRfDetectPulse extends PsElem{
	public String duration = "";
	public String power = "";
	public String phase = "";
	public String offset = "";
	/* Name of the time parameter of the shaped pulse. */
	public String pulsetime = "sp1";
	/* Name of the parameter holding the number of acquired points. */
	public String acqPoint = "np";
	public String shape = "pulseshape1";
	/**
	 * ramIndex starts at -1, which is not a valid list index. psType is 32, and the pulsetime and
	 * acqPoint fields hold parameter names.
	 */
	public int ramIndex = -1;
	
	public PsRfDetectPulse() {
		this.psType = 32;
	}
}
