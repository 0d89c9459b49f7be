package com.solrotra.nmr.instrument.hen2meter.param;

/**
 * One row of a He curve table: the sample's 1-based index and its value.
 */
public class HeData {

	private int index;
	private double data;

	public HeData(int index, double data) {
		this.index = index;
		this.data = data;
	}

	public int getIndex() {
		return index;
	}

	public double getData() {
		return data;
	}
}
