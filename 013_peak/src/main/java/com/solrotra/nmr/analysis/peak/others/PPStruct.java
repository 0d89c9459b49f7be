/*
 * Option enums for peak picking: which spectrum range to search and which peak signs to keep.
 */
package com.solrotra.nmr.analysis.peak.others;

public class PPStruct {
	public enum RangeType {
	    FULL,
	    DISPLAY,
	    PROCPARAS
	}
	
	public enum PeakSign {
	    positive, negative, both;
	    /**
	     * Lists both first, not in declaration order.
	     */
	    public static String[] strValues(){
	    	String[] strValues=new String[3];
	    	strValues[0]=PeakSign.both.toString();
	    	strValues[1]=PeakSign.positive.toString();
	    	strValues[2]=PeakSign.negative.toString();
	    	return strValues;
	    	
	    }
	}
}
