/*
 * Power test settings: a dB sweep from startPowerdB to endPowerdB in stepPowerdB steps, an
 * endPowerWatt value, and lists of scan start dB, scan end dB and gain values.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.ArrayList;
import java.util.List;

public class PowerTestParam extends ExpInfoParam {
	public double startPowerdB = -32;
	public double endPowerdB = 56;
	public double endPowerWatt = 60;
	public double stepPowerdB = 0.5;
	public List<Double> scanStartdB = new ArrayList<Double>();
	public List<Double> scanEnddB = new ArrayList<Double>();
	public List<Double> listGain = new ArrayList<Double>();
}
