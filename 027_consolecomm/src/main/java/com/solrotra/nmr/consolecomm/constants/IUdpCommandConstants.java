package com.solrotra.nmr.consolecomm.constants;

public interface IUdpCommandConstants {
	
	/**
	 * Command names are matched as exact text.
	 */
	public static String PowerCommand = "PowerCommand";
	
	public static String PowerStatus = "PowerStatus";     // When server want to read the power Supply status.

}
