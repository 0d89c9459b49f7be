/*
 * Plain holder for four integer gain values: a total, a mixer value and two drx values. The
 * getters and setters read and write public fields, so code can change the values either way.
 */
package com.solrotra.nmr.consolecomm.params;

public class GainParam {
	public int total = 1;
	public int mixer = 0;
	public int drxfirst = 0;
	public int drxsecond = 0;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getMixer() {
		return mixer;
	}

	public void setMixer(int mixer) {
		this.mixer = mixer;
	}

	public int getDrxfirst() {
		return drxfirst;
	}

	public void setDrxfirst(int drxfirst) {
		this.drxfirst = drxfirst;
	}

	public int getDrxsecond() {
		return drxsecond;
	}

	public void setDrxsecond(int drxsecond) {
		this.drxsecond = drxsecond;
	}

}
