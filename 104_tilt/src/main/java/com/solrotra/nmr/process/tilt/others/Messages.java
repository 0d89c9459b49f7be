/*
 * Holds the tilt bundle's translated texts; each public static field is filled at class load from
 * the entry with the same key in the messages properties bundle.
 */
package com.solrotra.nmr.process.tilt.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.tilt.others.messages"; //$NON-NLS-1$
	public static String TiltDialog_f1Factor;
	public static String TiltDialog_f2Factor;
	public static String TiltDialog_tiltARowsButton;
	public static String TiltDialog_tiltAColsButton;
	public static String TiltDialog_autoTiltButton;
	public static String TiltDialog_title;
	public static String TiltDialog_paramsGroup;
	public static String TiltDialog_factorRange;
	public static String processFailed;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; the fields are read statically.
	 */
	private Messages() {
	}
}
