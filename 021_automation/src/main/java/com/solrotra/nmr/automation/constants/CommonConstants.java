/*
 * Defines the integer codes 1 for increase and 2 for keep, given separately for names and numbers.
 */
package com.solrotra.nmr.automation.constants;

public class CommonConstants {
	
	public static final int NAME_COPE_TYPE_INCREASE = 1;
	public static final int NAME_COPE_TYPE_KEEP = 2;
	public static final int NUMBER_COPE_TYPE_INCREASE = 1;
	public static final int NUMBER_COPE_TYPE_KEEP = 2;
}
