/*
 * Holds the user-facing text of the tuning, calibration and STM screens as public static String
 * fields that Eclipse's NLS fills from a properties bundle when the class is first initialized.
 * The static block passes the bundle base name and this class to NLS.initializeMessages, which
 * matches each bundle key to the field of the same name and assigns its text by reflection. Other
 * code reads the fields directly, so nothing needs to be called before use beyond class loading.
 * Adding a message means adding a field here and a key with the identical name in the bundle.
 */
package com.solrotra.nmr.instrument.tune.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved on the classpath as messages.properties in this package;
	 * NLS also looks for locale-specific variants such as messages_de.properties and picks the one
	 * for the current locale. The NON-NLS marker keeps the externalization tooling from treating
	 * this literal as translatable text.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.tune.language.messages"; //$NON-NLS-1$
	
	//Calibrate Dialog
	public static String CalibrateDialog_Button_Magical;
	/**
	 * Each field stays public, static and non-final because NLS writes it reflectively; making one
	 * final or private would keep its text from being set. The field name must equal the bundle
	 * key exactly, case included, so renaming a field without renaming its key leaves it
	 * unmatched.
	 */
	public static String CalibrateDialog_Button_Check;
	public static String CalibrateDialog_Button_Open;
	public static String CalibrateDialog_Button_Save;
	public static String CalibrateDialog_Button_Start;
	public static String CalibrateDialog_Error_EndFreq_CanNot_LessThan_TuneFreq;
	public static String CalibrateDialog_Error_Failed_Open_Stm_Wks;
	public static String CalibrateDialog_Error_Failed_Save_Calibrate_Information;
	public static String CalibrateDialog_Error_Failed_Start_Calibrate;
	public static String CalibrateDialog_Error_StartFreq_CanNot_GreaterThan_TuneFreq;
	public static String CalibrateDialog_Error_Success_Save_Calibrate_Information;
	public static String CalibrateDialog_Error_System_Status_CanNot_Calibrate;
	public static String CalibrateDialog_Error_System_Status_CanNot_Save;
	public static String CalibrateDialog_Error_System_Status_CanNot_View;
	public static String CalibrateDialog_Msg_Calibrate_Params_Invalid;
	public static String CalibrateDialog_Msg_EndFreq_CanNot_LessThan_StartFreq;
	/**
	 * Names that mention ranges, such as 0 to 63 here, describe only the wording of the message;
	 * no range is checked anywhere in this class.
	 */
	public static String CalibrateDialog_Msg_Gain_Range_Between_0And63;
	public static String CalibrateDialog_Msg_Power_Range_Between32And63;
	public static String CalibrateDialog_Title_Calibrate;
    public static String CalibrateDialog_Use_HighBand_Calibrate_F19_Yes_High_No_Broad;
    public static String CalibrateDialog_Content_Conflict;
	
	//VNA Calib Dialog
	public static String VNACalibDialog_Confirm_AreUSure;
	public static String VNACalibDialog_Error_System_Status_CanNot_Magical;
	public static String VNACalibDialog_Error_Failed_MagiCal;
	public static String VNACalibDialog_Prompt_OPEN;
	public static String VNACalibDialog_Prompt_SHORT;
	public static String VNACalibDialog_Prompt_LOAD;
	public static String VNACalibDialog_Prompt_Calib_Success;
	public static String VNACalibDialog_Error_CheckChannelNo;
	
	//Edit Dialog
	public static String EditDialog_Msg_TunePoint_Invalid;
	public static String EditDialog_Msg_TuneSW_Invalid;
	public static String EditDialog_Title_Edit;


	/**
	 * These fields sit under the Edit Dialog heading but carry their own prefix. The grouping
	 * comments are only for readers, since NLS matches by name and not by position.
	 */
	public static String PLCInitDialog_Error_ReadPLCInfo;
	public static String PLCInitDialog_Error_SavePLCInfo;
	//Nuclear Add Dialog
	public static String NuclearAddDialog_Add_Nucleus;
	
	//STM Command
	public static String STMCommand_Error_Failed_Analysis_Nuclues_RF_Channels;
	public static String STMCommand_Error_Failed_Analysis_RF_Channels_ActiveWks;
	public static String STMCommand_Error_Failed_Get_STM_Wks;
	public static String STMCommand_Error_Failed_Read_Params_ActiveWks;
	public static String STMCommand_Error_Failed_Send_Stm_Command;
	public static String STMCommand_Error_Failed_STM_ManualTune;
	public static String STMCommand_Error_Start_STM_Idle;
	public static String STMCommand_error_nuclearNotFound;
	public static String STMCommand_error_stmFailed;
	public static String STMCommand_info_startSTMCommand;
	
	//STM Manager
	public static String STMManager_0;
	public static String STMManager_Probe_Freq_Invalid;
	
	//STM View
	public static String STMView_Btn_AutoTune;
	public static String STMView_Btn_Calibrate;
	public static String STMView_Btn_Magical;
	public static String STMView_Btn_Edit;
	public static String STMView_Btn_Exit;
	public static String STMView_Btn_ManualTune;
	public static String STMView_Btn_Settings;
	public static String STMView_Btn_Initialization;
	public static String STMView_Btn_Start;
	public static String STMView_Btn_Stop;
	public static String STMView_Error_Failed_Control_MatchingDriveMotor;
	public static String STMView_Error_Failed_Control_TuneDriveMotor;
	public static String STMView_Error_Failed_Stop_Stm;
	public static String STMView_Error_Status_CanNot_Stop_Stm;
	public static String STMView_Error_STM_Start_Idle;
	public static String STMView_Group_Message;
	public static String STMView_Group_TuneMode;
	public static String STMView_Group_Tuning_Matching;
	public static String STMView_Init_Default_Position;
	public static String STMView_Msg_Current_Status;
	public static String STMView_Name_Freq;
	public static String STMView_Name_Matching;
	public static String STMView_Name_Nucleus;
	public static String STMView_Name_Tuning;
	public static String STMView_Status_STM_Not_Running;
	public static String STMView_Status_STM_Running;
	public static String STMView_Title_STM;
	public static String STMView_Yes_ForH1_No_ForX;
	public static String STMView_Error_Invalid_ProbeType;
	public static String STMView_Error_Reaches_Max;
	public static String STMView_Error_Reaches_Min;
	public static String STMView_btn_Reset_Actuator_Positions;
	public static String STMView_btn_Save_Actuator_Positions;
	public static String STMView_Error_Exceeding_FrequencyRange;
	public static String STMView_Info_SavePosition_Successful;
	public static String STMView_Info_ResetPosition_Successful;
	public static String STMView_Info_ResetPosition_Failed;

	public static String STMView_Info_DriveActuator_Successful;
	public static String STMView_Error_OperateInIdleStatus;
	public static String STMView_Confirm_WillOverWrite;
	//TuneHandler
	public static String TuneHandler_Error_Failed_Open_TuneView_Check_Probehead_Config;
	
	//TuneParamManager
	public static String TuneParamManager_error_initTuneParamFailed;
	
	//TunePrefPage
	public static String TunePrefPage_add;
	public static String TunePrefPage_config_nuclear_params;
	public static String TunePrefPage_down;
	public static String TunePrefPage_message_cannotremoveelement;
	public static String TunePrefPage_remove;
	public static String TunePrefPage_up;
	
	//TuneView
	public static String TuneView_db;
	public static String TuneView_error_start_failed;
	public static String TuneView_error_stm_failed;
	public static String TuneView_error_stop_failed;
	public static String TuneView_Error_TuneParams_Invalid;
	public static String TuneView_exit;
	public static String TuneView_frequency;
	public static String TuneView_gain;
	public static String TuneView_nuclear;
	public static String TuneView_point;
	public static String TuneView_single_point;
	public static String TuneView_start;
	public static String TuneView_stm;
	public static String TuneView_stop;
	public static String TuneView_sw;
	public static String TuneView_title_tune;
	
	//Syambols
	public static String Symbol_Colon;
	


	/**
	 * Declaration order does not matter to NLS, so fields added after the symbol group load the
	 * same way as the grouped ones above.
	 */
	public static String STMView_Btn_ShowSTM;
	public static String STMView_btn_Stop_AllActuators;
	public static String STMView_btn_Set_Actuator_Posi;
	public static String STMView_Infor_StartResetActuators;
	public static String STMView_Yes_ForH1_No_ForX_Reset;
	public static String STMView_ExVNA_OpenPLCDialog;
	public static String STMView_CalibrationViewOpened;
	public static String STMView_InputOutOfRange;
	public static String STMView_Menu_Import_Freq;

	public static String STMView_Error_NoActiveWS;
	public static String STMView_Error_NoParamCurrentWS;

	
	
	static {
		// Runs once, when the JVM initializes the class on the first read of any field, so callers
		// see loaded text without an explicit setup call. A field whose key is absent from the
		// bundle is given a placeholder text by NLS rather than being left null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private so the class is used only through its static fields and is never instantiated.
	 */
	private Messages() {
	}
}
