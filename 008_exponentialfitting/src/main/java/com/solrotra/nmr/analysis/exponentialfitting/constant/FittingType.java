/*
 * Enum of the three fitting models, each pairing a display type name with the formula text of its
 * decay curve; ExponentialFittingHandler chooses one from the command id.
 */
package com.solrotra.nmr.analysis.exponentialfitting.constant;

public enum FittingType {

	T1("T1", "I[t]=I[0]+P*exp(-t/T1)"),
	T2("T2", "I[t]=P*exp(-t/T2)"),
	Dosy("Dosy", "I[t]=I[0]*exp(-D*(2*PI*g*γ*δ)²*(△-δ/3)*1e4)");
	
	private final String type;
	
	private final String function;


	/**
	 * @param type
	 */
	private FittingType(String type, String function) {
		this.type = type;
		this.function = function;
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}


	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

}
