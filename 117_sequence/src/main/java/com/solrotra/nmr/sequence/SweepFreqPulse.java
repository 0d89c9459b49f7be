/*
 * Element with power, phase, freq, bandwidth, freqnum, sweeptime and duration attributes. Each is
 * kept as a String, with no parsing or range checks done here.
 */
package com.solrotra.nmr.sequence;

public interface SweepFreqPulse extends Element {
	String getPower();

	void setPower(String power);

	String getPhase();

	void setPhase(String phase);

	String getFreq();

	void setFreq(String freq);

	String getBandwidth();

	void setBandwidth(String bandwidth);

	String getFreqnum();

	void setFreqnum(String freqnum);

	String getSweeptime();

	void setSweeptime(String sweeptime);

	String getDuration();

	void setDuration(String duration);

}
