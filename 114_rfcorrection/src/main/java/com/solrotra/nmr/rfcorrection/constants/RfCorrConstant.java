/*
 * Shared constants: XML key and root names, the two dB/watt conversion selectors, and four codes
 * choosing which interval ends count as inside.
 */
package com.solrotra.nmr.rfcorrection.constants;

public class RfCorrConstant {
	public static final String AMP_KEY = "amp";
	public static final String XMLROOT_NAME = "root";
	public static final int DB2WATT = 1;
	public static final int WATT2DB = 2;
	public static final int DOUBLE_NONE = 1;
	public static final int DOUBLE_LEFT = 2;
	public static final int DOUBLE_RIGHT = 3;
	public static final int DOUBLE_LEFTANDRIGHT = 4;
}
