/*
 * Holds the localized user-facing strings. When the class is first loaded, NLS fills each public
 * static String field from the key of the same name in the properties bundle.
 */
package com.solrotra.nmr.instrument.hen2meter.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files. NLS also looks for locale-specific variants of this base
	 * name.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.hen2meter.language.messages"; //$NON-NLS-1$

	// information
	public static String HeN2ParamView_Failed_Set_Value;
	public static String HeN2ParamView_Question_Change_Value;
	public static String N2ReadLeaveStatus;
	public static String N2SetInterValueStatus;
	public static String N2GetInterValueStatus;
	public static String N2SetAlarmValueStatus;
	public static String N2GetAlarmValueStatus;
	public static String N2SetCalibrationStatus;
	public static String N2GetCalibrationStatus;
	public static String HeReadLeaveStatus;
	public static String HeSetInterValueStatus;
	public static String HeSetAlarmValueStatus;
	public static String HeGetAlarmValueStatus;
	public static String HeSetCalibrationStatus;
	public static String HeGetCalibrationStatus;
	public static String HeSetMeasureParamStatus;
	public static String HeGetMeasureParamStatus;
	public static String commandOverStatus;
	public static String commandErrorStatus;
	public static String HeliumResistenceCurve;
	public static String HeliumCurrentCurve;
	public static String WarningHeliumResistenceCurve;
	public static String WarningHeliumCurrentCurve;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; callers read the static fields directly.
	 */
	private Messages() {
	}
}
