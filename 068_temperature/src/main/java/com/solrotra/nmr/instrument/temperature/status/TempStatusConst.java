/*
 * Icon folder and file names for the temperature status bar, plus STOP_ID, a dialog return code
 * that TempStatus, like OK, takes as the signal to keep the dialog's value.
 */
package com.solrotra.nmr.instrument.temperature.status;

/**
 *Constants for Temperature status bar
 *
 */
public class TempStatusConst {
	public final static String STATUS_ICON_DIR = "resources/icons/";
	public final static int STOP_ID = 101;
	public final static String STATUS_ICON_TEMPERATURE = "temp_status.png";
	public final static String STATUS_ICON_WARN = "warning.png";
	public final static String STATUS_ICON_SYN= "circle_green8.png";
	public final static String STATUS_ICON_UNSYN= "circle_gray8.png";
}
