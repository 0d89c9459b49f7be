/*
 * Shim search settings kept entirely as strings, with the iteration and tune step counts
 * defaulting to "10".
 */
package com.solrotra.nmr.consolecomm.params;

public class SearchShimParam extends BaseParam {
	public String shimCoils = "";
	public String evaluateType = "";
	public String shimType = "";
	public String iterations = "10";
	public String tuneSteps = "10";
	
}
