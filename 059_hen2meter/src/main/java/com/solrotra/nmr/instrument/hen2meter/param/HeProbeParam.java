/*
 * Holds two probe integers, LHeP and deepHe, both starting at 0. toXML appends them as attributes
 * of one HeProbe element to the caller's builder and returns the builder's full text.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

@Deprecated
public class HeProbeParam {
	
	private int LHeP = 0;
	private int deepHe = 0;

	public int getLHeP() {
		return LHeP;
	}

	public void setLHeP(int lHeP) {
		LHeP = lHeP;
	}

	public int getDeepHe() {
		return deepHe;
	}

	public void setDeepHe(int deepHe) {
		this.deepHe = deepHe;
	}
	
	public String toXML(StringBuilder sb) {
		sb.append("<HeProbe LHeP=\"" + LHeP +"\" DeepHe=\""+deepHe+"\"/>");
		return sb.toString();
	}

}
