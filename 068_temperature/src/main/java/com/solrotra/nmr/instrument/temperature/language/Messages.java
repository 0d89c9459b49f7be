/*
 * Holds the translated UI strings of the temperature module as public static fields that Eclipse
 * NLS fills in once, when the class is first loaded. The static block reads the bundle named by
 * BUNDLE_NAME and assigns each key to the field of the same name, so callers such as the command
 * classes read text straight from the fields. The fields fall into groups by prefix: the simple
 * start/stop dialog, the temperature manager, status texts, warnings, the full control dialog with
 * its recording, monitoring, calibration and security sections, and PID settings.
 */
package com.solrotra.nmr.instrument.temperature.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name without extension: NLS resolves it to messages.properties in this package plus
	 * locale-suffixed variants, picking the one that best fits the current locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.temperature.language.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name must match a key in the bundle exactly; renaming a field without renaming
	 * its key leaves that field without its translated value.
	 */
	public static String TempDialog_button_cancel;
	
	public static String TempDialog_button_start;
	
	public static String TempDialog_button_stop;
			
	public static String TempDialog_error_startTemp;
	
	public static String TempDialog_error_stopTemp;
		
	/**
	 * Logged or shown by the command classes when a target lies outside the temperature unit's
	 * min/max range.
	 */
	public static String TempDialog_Msg_Temp_Invalid;
	
	public static String TempDialog_Start_temp;
	
	public static String TempDialog_Stop_temp;
	
	public static String TempDialog_target_temp;
	
	public static String TempDialog_temp_unit;
	
	public static String TempDialog_title_temp_control;
	
	public static String TempManager_Start_control_temp;
	
	public static String TempManager_Stop_control_temp;
	
	public static String TempStatus_compositeisnull;
	
	public static String TempStatus_Error_Temp_Started_Idle_Status;
	
	public static String TempStatus_startedit;

	public static String TempStatus_Display_Temp_View;
	
	/**
	 * edtem logs this text when the system status is 0 and the control dialog is not opened.
	 */
	public static String TempStatus_Error_Unconnected_Status;
	
	public static String TempStatus_Clear;
	
	public static String TempStatus_UpDateWarning;
	// use warning message
	public static String TempWarning;
	
	public static String TempWarning_OverHeat;
	
	public static String TempWarning_HeatingError;
	
	public static String TempWarning_PleaseTurnOnVTGas;
	
	public static String TempWarning_NoliquidNitrogen;
	
	public static String TempWarning_PT100ExceedsProtectionValue;
	
	public static String TempWarning_TCExceedsProtectionValue;
	
	public static String TempWarning_EUR3508Alarming;
	
	public static String TempWarning_NoCommunicationWithProbe;
	
	public static String TempWarning_UnableToCoolBecauseOFDisconnection;
	
	public static String TempWarning_UnableToCoolBecauseOFNoLiquidNitrogen;
	
	public static String TempWarning_ProbeNotConected;
	
	public static String TempWarning_WriteConfigToFlashFailed;
	
	public static String TempWarning_Unknow_WarningID;
	
	//Temperature dialog
	public static String TempCtrlDialog_Temperature;
	
	/**
	 * The TempCtrlDialog_ keys below are grouped by the section comments only for reading; lookup
	 * is by name, so order in the class carries no meaning.
	 */
	public static String TempCtrlDialog_TempControl;
	
	public static String TempCtrlDialog_RecordData;
	
	public static String TempCtrlDialog_Thermometer;
	
	public static String TempCtrlDialog_Heater;
	
	public static String TempCtrlDialog_CurrentTemp;
	
	public static String TempCtrlDialog_TargetTemp;
	
	public static String TempCtrlDialog_Setting;
	
	//Accessory
	public static String TempCtrlDialog_Accessory;
	
	public static String TempCtrlDialog_CoolingSystem;
	
	public static String TempCtrlDialog_CoolerN2Level;
	
	public static String TempCtrlDialog_State;
	
	public static String TempCtrlDialog_VTGas;
	
	public static String TempCtrlDialog_CurrentGasFlow;
	
	public static String TempCtrlDialog_TargetGasFlow;
	
	public static String TempCtrlDialog_GetAllParams;
	
	//Recording
	public static String TempCtrlDialog_RecordingTempData;
	
	public static String TempCtrlDialog_TimeInterval;
	
	public static String TempCtrlDialog_StartRecording;
	
	public static String TempCtrlDialog_StopRecording;
	
	public static String TempCtrlDialog_OpenRecording;
	
	//Monitoring
	public static String TempCtrlDialog_Monitoring;
	
	public static String TempCtrlDialog_MonitoringSettings;
	
	public static String TempCtrlDialog_SampleTemp;
	
	public static String TempCtrlDialog_SensorTemp;
	
	//Calibration
	public static String TempCtrlDialog_Calibration;
	
	public static String TempCtrlDialog_Slope;
	
	public static String TempCtrlDialog_Offset;
	
	public static String TempCtrlDialog_UseCalibration;
	
	public static String TempCtrlDialog_Name;
	
	public static String TempCtrlDialog_Load;
	
	public static String TempCtrlDialog_SaveAs;
	
	public static String TempCtrlDialog_Add;
	
	public static String TempCtrlDialog_Delete;
	
	public static String TempCtrlDialog_CalculateSlopeAndOffset;
	
	//Configuration
	public static String TempCtrlDialog_Configuration;
	
	//Security Setting
	public static String TempCtrlDialog_SecuritySetting;
	
	public static String TempCtrlDialog_TempRange;
	
	public static String TempCtrlDialog_IntermediateTemp;
	
	public static String TempCtrlDialog_TempStabilityStandard;
	
	public static String TempCtrlDialog_TempError;
	
	public static String TempCtrlDialog_TempStabilityTime;
	
	public static String TempCtrlDialog_Apply;
	
	public static String TempCtrlDialog_Connected;
	
	public static String TempCtrlDialog_Disconnect;
	
	public static String TempCtrlDialog_RecordAtLeastOneData;
	
	public static String TempCtrlDialog_Warning;
	
	public static String TempCtrlDialog_NeedSetVTGas;
	
	public static String TempCtrlDialog_Parameters;
	
	public static String TempCtrlDialog_Tips;
	
	public static String TempCtrlDialog_DoUwantoReplaceIt;
	
	public static String TempCtrlDialog_PleaseDeleteAfterSelectDataNo;
	
	public static String TempCtrlDialog_AtLeastTwoSetsDataAreNeeded;
	
	public static String TempCtrlDialog_PleaseCompleteTheData;
	
	public static String TempCtrlDialog_BeyondTheRangeOfLowTempCorrection;
	
	public static String TempCtrlDialog_AnErrorInCalculation;
	
	public static String TempCtrlDialog_SuccessfulApplication;
	
	public static String TempCtrlDialog_Duration;
	
	public static String TempCtrlDialog_SetTargetTemp;
	
	public static String TempCtrlDialog_SampleTargetTemp;
	
	public static String TempCtrlDialog_SensorTargetTemp;
	
	public static String TempCtrlDialog_targetTempLimits;
	
	//GasFlowSetVTGasDialog
	public static String TempCtrlDialog_SetVTGas;
	
	public static String TempCtrlDialog_TargetVTGas;
	
	public static String TempCtrlDialog_WarningMessage;
	
	public static String TempCtrlDialog_NOWarningMessage;
	
	public static String TempWarning_VTGasError;
	
	public static String TempDialog_button_advanced;
	
	public static String TempInitDialog_Initializing;
	
	/**
	 * Temp_ keys without a dialog prefix are shared labels for the PID settings and buttons.
	 */
	public static String Temp_3508PIDSetting;
	public static String Temp_PLCPIDSetting;
	public static String Temp_Range;
	
	// Button
	public static String Temp_Tune;
	public static String Temp_Set;
	public static String Temp_Get;
	public static String Temp_Save;
	public static String Temp_Exit;
	
	public static String Temp_Error;
	
	static {
		// Runs once at class load, before any field is read; until it completes every field is
		// still null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static strings.
	 */
	private Messages() {
	}

}
