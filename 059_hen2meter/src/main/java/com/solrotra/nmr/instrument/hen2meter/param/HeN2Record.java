package com.solrotra.nmr.instrument.hen2meter.param;

/**
 * One He or N2 level record: time (yyyy-MM-dd HH:mm:ss), level (%) and the meter's reading
 * (He resistor or N2 capacitor). He records may also carry the resistance and current samples
 * the console sent while measuring.
 */
public class HeN2Record {

	private String date;
	private String level;
	private String param;
	private double[] resistance;
	private double[] current;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public double[] getResistance() {
		return resistance;
	}

	public void setResistance(double[] resistance) {
		this.resistance = resistance;
	}

	public double[] getCurrent() {
		return current;
	}

	public void setCurrent(double[] current) {
		this.current = current;
	}
}
