/*
 * RF calibration settings for one nucleus, a power range from minpower to maxpower by step, with
 * expType set to 24.
 */
package com.solrotra.nmr.consolecomm.params;

public class RFCalParam extends ExpInfoParam{	
	public String nuc = "1H";
	public double minpower = -32;
	public double maxpower = 63;
	public double step = 1;

	public RFCalParam(){
		expType = 24;
	}
}
