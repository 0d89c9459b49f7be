/*
 * Holds the localized strings for the spin dialog, status and warnings as public static fields.
 * The static initializer has Eclipse NLS load the messages bundle in this package once, at class
 * initialization. NLS assigns each field the entry whose key equals the field's name, and a field
 * with no matching key gets NLS's missing-message text instead of staying null. Callers read the
 * fields directly, with no lookup method.
 */
package com.solrotra.nmr.instrument.spin.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this base name to messages.properties in this package, plus any locale-specific
	 * variants it finds.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.spin.language.messages"; //$NON-NLS-1$

	/**
	 * Fields must stay public, static and non-final, because NLS sets them by reflection when the
	 * class loads.
	 */
	public static String SpinDialog_button_cancel;

	public static String SpinDialog_button_start;

	public static String SpinDialog_button_stop;

	public static String SpinDialog_error_startSpin;

	public static String SpinDialog_error_stopSpin;

	public static String SpinDialog_hz;

	public static String SpinDialog_target_spin;

	public static String SpinDialog_title_spinControl;

	public static String SpinDialog_button_advanced;

	public static String SpinStatus_composite_isnull;
	public static String SpinStatus_Error_Spin_Started_Idle_Status;

	public static String SpinStatus_spin;

	public static String SpinStatus_startedit;

	public static String SpinStatus_Clear;
	public static String SpinStatus_UpdateWarning;
	public static String Symbol_Colon;

	public static String SpinWarning;

	public static String SpinWarning_TwoSamplesInUpperTube;
	public static String SpinWarning_FailedToEject;
	public static String SpinWarning_AirPressureIsTooLow;
	public static String SpinWarning_GasHumidityIsTooHigh;
	public static String SpinWarning_NoSampleInUpperTube;
	public static String SpinWarning_ThereIsAProblemWithGasPath;
	public static String SpinWarning_TheRotorDoesNotRotate;
	public static String SpinWarning_SetSpinRateAfterInject;
	public static String SpinWarning_FlushGasPathError;
	/**
	 * Keys are matched verbatim, spelling included, so renaming a field or a bundle key alone
	 * leaves that field holding the missing-message text. Declaration order does not matter to
	 * NLS.
	 */
	public static String SpinWarning_Unknown_WarningNumber;

	public static String Spin_SampleStatus_NoSample;
	public static String Spin_SampleStatus_Top;
	public static String Spin_SampleStatus_Bottom;

	public static String Spin_Dialog_SpinInformation;
	public static String Spin_Dialog_SpinRate;
	public static String Spin_Dialog_SamplePosition;
	public static String Spin_Dialog_FlushGas;
	public static String Spin_Dialog_ExtGasPressure;
	public static String Spin_Dialog_ExtGasHumidity;
	public static String Spin_Dialog_ParametersSetting;
	public static String Spin_Dialog_InjectGas;
	public static String Spin_Dialog_EjectGas;
	public static String Spin_Dialog_BearingGas;
	public static String Spin_Dialog_MinimumGasPressure;
	public static String Spin_Dialog_MaximunGasHumidity;
	public static String Spin_Dialog_InjectParams;
	public static String Spin_Dialog_SetMinimumGasPressure;
	public static String Spin_Dialog_SetMaximunGasHumidity;
	public static String Spin_Dialog_SetTargetEjectGas;
	public static String Spin_Dialog_TargetEjectGas;
	public static String Spin_Dialog_SetTargetInjectGas;
	public static String Spin_Dialog_TargetInjectGas;
	public static String Spin_Dialog_SetTargetBearingGas;
	public static String Spin_Dialog_TargetBearingGas;
	public static String Spin_Dialog_SetTargetFlushGas;
	public static String Spin_Dialog_TargetFlushGas;
	public static String Spin_Dialog_SetTargetSpinRate;
	public static String Spin_Dialog_TargetSpinRate;
	public static String Spin_Dialog_Setting;
	public static String Spin_Dialog_InjectClosedCounts;
	public static String Spin_Dialog_BearingDecreaseSteps;
	public static String Spin_Dialog_GetAllParams;
	public static String Spin_Dialog_WarningMessage;
	public static String Spin_Dialog_NOWarningMessage;
	public static String SpinWarning_FlushGasError;

	public static String Spin_Dialog_Value_GreaterThan;

	public static String SpinInitDialog_Initializing;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private Messages() {
	}
}
