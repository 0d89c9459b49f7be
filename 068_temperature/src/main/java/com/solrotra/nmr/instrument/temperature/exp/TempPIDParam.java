package com.solrotra.nmr.instrument.temperature.exp;

/**
 * One PID group of the temperature controller as kept in 3508pid.xml: the temperature range the
 * group covers, its P, I and D values and the target temperature used when tuning it.
 */
public class TempPIDParam {

	private int group;
	private double groupMin;
	private double groupMax;
	private double p;
	private double i;
	private double d;
	private double tuneTemp;

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public double getGroupMin() {
		return groupMin;
	}

	public void setGroupMin(double groupMin) {
		this.groupMin = groupMin;
	}

	public double getGroupMax() {
		return groupMax;
	}

	public void setGroupMax(double groupMax) {
		this.groupMax = groupMax;
	}

	public double getP() {
		return p;
	}

	public void setP(double p) {
		this.p = p;
	}

	public double getI() {
		return i;
	}

	public void setI(double i) {
		this.i = i;
	}

	public double getD() {
		return d;
	}

	public void setD(double d) {
		this.d = d;
	}

	public double getTuneTemp() {
		return tuneTemp;
	}

	public void setTuneTemp(double tuneTemp) {
		this.tuneTemp = tuneTemp;
	}
}
