/*
 * Public tuning fields, all zero by default, serialized by BaseParam's ParamUtility methods.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoTuneParam extends BaseParam{
	public int capacitance=0;
	public int direction=0;
	public int gear=0;
	public int circles=0;
	public double speed=0;
}
