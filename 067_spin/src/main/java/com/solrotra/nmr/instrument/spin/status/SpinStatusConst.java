/*
 * Icon folder and file names for the spin status display, plus STOP_ID, a dialog return code that
 * SpinStatus accepts alongside OK to keep the dialog's value.
 */
package com.solrotra.nmr.instrument.spin.status;

public class SpinStatusConst {

	public static final String STATUS_ICON_DIR = "resources/icons/";//$NON-NLS-1$
	public static final int STOP_ID = 101;
	public static final String STATUS_ICON_SPIN = "spinstatus.png";//$NON-NLS-1$
	public static final String STATUS_ICON_WARN = "warning.png";//$NON-NLS-1$
	public static final String STATUS_ICON_SYN = "circle_green8.png";//$NON-NLS-1$
	public static final String STATUS_ICON_UNSYN = "circle_gray8.png";//$NON-NLS-1$
}
