/*
 * Numbers the hardware channels from 1 to 12 and converts between those numbers and their text
 * names in both directions.
 */
package com.solrotra.nmr.pulseseq.psdata;

public class PsChannel {
	public static final int f1 = 1;
	public static final int f2 = 2;
	public static final int f3 = 3;
	public static final int f4 = 4;
	public static final int gx = 5;
	public static final int gy = 6;
	public static final int gz = 7;
	public static final int shim = 8;
	public static final int extern0 = 9;
	public static final int extern1 = 10;
	public static final int extern2 = 11;
	public static final int extern3 = 12;
	
	/**
	 * The f and extern names are built arithmetically. For example, 3 gives "f3" and 11 gives
	 * "extern2" (11 minus 9). Any number outside 1..12 gives "undefined".
	 */
	public static String getChannelNameByNo(int channelNo) {
		String channelName;
		if (channelNo >= f1 && channelNo <= f4) {
			channelName = "f" + channelNo;
		} else if (channelNo == gx) {
			channelName = "gx";
		} else if (channelNo == gy) {
			channelName = "gy";
		} else if (channelNo == gz) {
			channelName = "gz";
		} else if (channelNo == shim) {
			channelName = "shim";
		} else if (channelNo >= extern0 && channelNo <= extern3) {
			channelName = "extern" + (channelNo - extern0);
		} else {
			channelName = "undefined";
		}
		return channelName;
	}

	/**
	 * Matching is exact and case-sensitive. Unknown names, such as "F1", return -1, and a null
	 * name throws NullPointerException because a String switch calls hashCode.
	 */
	public static int getChannelNoByName(String channelName) {
		int channelNo = -1;
		switch (channelName) {
		case "f1": 
			channelNo = f1;
			break;
		case "f2": 
			channelNo = f2;
			break;
		case "f3": 
			channelNo = f3;
			break;
		case "f4": 
			channelNo = f4;
			break;
		case "gx": 
			channelNo = gx;
			break;
		case "gy": 
			channelNo = gy;
			break;
		case "gz": 
			channelNo = gz;
			break;
		case "shim": 
			channelNo = shim;
			break;
		case "extern0": 
			channelNo = extern0;
			break;
		case "extern1": 
			channelNo = extern1;
			break;
		case "extern2": 
			channelNo = extern2;
			break;
		case "extern3": 
			channelNo = extern3;
			break;
		}
		return channelNo;
	}
}
