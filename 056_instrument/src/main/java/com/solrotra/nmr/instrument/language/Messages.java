/*
 * Holds the user-facing texts of the instrument plug-in as public static String fields that are
 * filled from a properties bundle through the Eclipse NLS mechanism. When the class is first
 * initialized, its static block calls NLS.initializeMessages with BUNDLE_NAME and this class. NLS
 * then assigns each field the value stored under the key that has exactly the field's name.
 * Callers read the fields directly, for example Messages.SolventTable_name, so every read sees the
 * loaded text. The class holds no other state or behaviour, and its private constructor keeps it
 * from being instantiated.
 */
package com.solrotra.nmr.instrument.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved against the class loader of Messages as
	 * com/solrotra/nmr/instrument/language/messages.properties. NLS also looks for locale-specific
	 * variants such as messages_de_DE.properties and messages_de.properties, preferring the most
	 * specific file for the default locale and falling back to the plain file for keys it lacks.
	 * Changing this string or moving the files without updating the other leaves every field on
	 * its missing-message placeholder.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.language.messages"; //$NON-NLS-1$

	/**
	 * Fields are matched to keys by exact, case-sensitive name, not by position, so this field
	 * loads even though it stands apart from the other InitSysConfig_ fields below. Renaming any
	 * field requires renaming its key in every messages*.properties file; otherwise the field
	 * holds NLS's missing-message text instead of null.
	 */
	public static String InitSysConfig_name_lock_and_gain;

	/**
	 * Fields must stay public, static and non-final, because NLS assigns them through reflection
	 * during class initialization and a final field could not receive the loaded value.
	 */
	public static String AbstractExpCatalogDialog_editButton;
	public static String AbstractExpCatalogDialog_newButton;
	public static String AbstractExpCatalogDialog_removeButton;

	/**
	 * These fields are null until the static initializer at the end of the class has run, but the
	 * JVM runs it before any outside code can read a field, so callers never see that state.
	 */
	public static String AutomationDialog_Dialog_automation_title;
	public static String AutomationDialog_log_invalid_check_maxormin;

	public static String AutoShimDialog_Dialog_autoshim_title;

	public static String BaseDialog_base_title0;

	/**
	 * A key in the properties file with no matching field here is simply not loaded into anything;
	 * it does not make initialization fail.
	 */
	public static String InitSysConfig_Dialog_title_sysconfig;
	public static String InitSysConfig_Error_Failed_Save_Porb_Params;
	public static String InitSysConfig_expCatalogItem;
	public static String InitSysConfig_log_config_automation_failed;
	public static String InitSysConfig_log_config_autoshim_failed;
	public static String InitSysConfig_log_config_basefile_failed;
	public static String InitSysConfig_log_config_component_failed;
	public static String InitSysConfig_log_config_probehead_failed;
	public static String InitSysConfig_log_config_stm_failed;
	public static String InitSysConfig_log_get_system_configpath_failed;
	public static String InitSysConfig_log_save_auto_params_failed;
	public static String InitSysConfig_log_write_autoshim_failed;
	public static String InitSysConfig_log_write_autoshim3d_failed;
	public static String InitSysConfig_log_write_insparams_failed;
	public static String InitSysConfig_log_write_stm_failed;
	public static String InitSysConfig_Msg_IP_Changed_Restart;
	public static String InitSysConfig_Msg_title_restart;
	public static String InitSysConfig_name_automation;
	public static String InitSysConfig_name_autoshim;
	public static String InitSysConfig_name_basic;
	public static String InitSysConfig_name_component;
	public static String InitSysConfig_name_probehead;
	public static String InitSysConfig_name_stm;
	public static String InitSysConfig_name_solvent;
	public static String InitSysConfig_tiplabel_text;
	public static String InitSysConfig_Info_Console_Switch;

	public static String InstrumentPrefPage_pref_title;

	public static String InstrumentView_saveButton;

	public static String STMConfigDialog_STMDialog_title;

	public static String SysStatusLineConstants_unconnected;

	/**
	 * Java forbids two fields with one name, so each key maps to at most one field. The properties
	 * file should likewise hold each key once, since a later line with the same key replaces the
	 * earlier one when the file is read.
	 */
	public static String CategoryConfigDialog_contentLabel;
	public static String CategoryConfigDialog_nameExist;
	public static String CategoryConfigDialog_nameEmpty;
	public static String CategoryConfigDialog_nameLabel;
	public static String CategoryConfigDialog_title_edit;
	public static String CategoryConfigDialog_title_new;

	public static String ComponentDialog_Dialog_title_setComponent;
	public static String ComponentDialog_Error_Failed_Get_AutoSampleChanger;
	public static String ComponentDialog_Error_Failed_Get_Console;
	public static String ComponentDialog_Error_Failed_Get_Frequencysource;
	public static String ComponentDialog_Error_Failed_Get_Gradient;
	public static String ComponentDialog_Error_Failed_Get_Host;
	public static String ComponentDialog_Error_Failed_Get_Magnet;
	public static String ComponentDialog_Error_Failed_Get_OpcUa;
	public static String ComponentDialog_Error_Failed_Get_Preamplifier;
	public static String ComponentDialog_Error_Failed_Get_Probehead;
	public static String ComponentDialog_Error_Failed_Get_RfPowerAmplifier;
	public static String ComponentDialog_Error_Failed_Get_ShimCoils;
	public static String ComponentDialog_Error_Failed_Get_Spin;
	public static String ComponentDialog_Error_Failed_Get_Tempctrlunit;
	public static String ComponentDialog_log_component_save_failed;

	public static String ConsoleCommand_msg_file_not_fount; 
	public static String ConsoleCommand_Msg_idle_unconnected_syscf_can_start;
	public static String ConsoleCommand_msg_warn;

	public static String ExpCatalogConfigDialog_title;

	/**
	 * A key present in a locale-specific file but absent from messages.properties still loads
	 * while that locale is the default, and falls back to the placeholder text otherwise.
	 */
	public static String FtpDialog_FTP_IP;
	public static String FtpDialog_Label_Password;
	public static String FtpDialog_Label_ConnectTime;
	public static String FtpDialog_Label_UseFTP;
	public static String FtpDialog_Label_Usename;
	public static String FtpDialog_Title_SetFTP_Params;

	/**
	 * The key for this field is the full identifier, spelled exactly the same in the properties
	 * file; NLS does not strip or interpret any prefix of a field name.
	 */
	public static String log_log_read_prob_config_failed;  
	public static String log_ProbDialog_title;
	public static String PWDDialog_Msg_Pwd_Error;
	public static String PWDDialog_Name_Pwd;
	public static String PWDDialog_Title_PWD_Authen;

	public static String InitSysConfig_name_ftp;
	public static String InitSysConfig_othersGroup;
	public static String ItemConfigDialog_emptyName;
	public static String ItemConfigDialog_nameLabel;
	public static String ItemConfigDialog_nameLabel1;
	public static String ItemConfigDialog_title_edit;
	public static String ItemConfigDialog_title_new;
    public static String ActFreqSetttingDialog_ActNo;
    public static String ActFreqSetttingDialog_Freq;
    public static String ActFreqSetttingDialog_set;
    public static String ActFreqSetttingDialog_setAll;
    public static String ActFreqSetttingDialog_OK;

    public static String SolventTable_name;
    public static String SolventTable_description;
    public static String Solvent_Edit;
    /**
     * A field named only Solvent is matched against the key Solvent as a whole, so it does not
     * collide with the longer Solvent_ keys that begin with the same letters.
     */
    public static String Solvent;
    public static String Solvent_dec;
    public static String Solvent_nuc;
    
    public static String Solvent_error_valueOutOfRange;
    public static String Solvent_error_noSolventinfoData;
    public static String Solvent_error_noAllSolventinfoData;
    public static String Solvent_error_parseXML;
    public static String Solvent_error_refresh;
    public static String Solvent_error_noSelectSolvent;
    
    public static String Solvent_question_removeSolvent;

    public static String Solvent_tiptext_remove;
    public static String Solvent_tiptext_add;
    public static String Solvent_tiptext_edit;
    public static String Solvent_tiptext_refresh;

    /**
     * The SYSWIZARD_ group continues past the WizardDialog_ fields to SYSWIZARD_Confirm and
     * SYSWIZARD_ConfirmRestart. Because lookup is by name, declaration order can change freely
     * without affecting which text a field receives.
     */
    public static String SYSWIZARD_Faild_Get_DigitalLockParams;
    public static String SYSWIZARD_Hardware;
    public static String SYSWIZARD_Instru;
    public static String SYSWIZARD_Magnet;
    public static String SYSWIZARD_Probe;
    public static String SYSWIZARD_Console;
    public static String SYSWIZARD_RF;
    public static String SYSWIZARD_ASC;
    public static String SYSWIZARD_Temp;
    public static String SYSWIZARD_Spin;
    public static String SYSWIZARD_Others;
    public static String SYSWIZARD_ID;
    public static String SYSWIZARD_Frequency;
    public static String SYSWIZARD_ShimPowerType;
    public static String SYSWIZARD_ShimCoils;
    public static String SYSWIZARD_CoilType;
    public static String SYSWIZARD_CoilSets;
    public static String SYSWIZARD_Resolution;
    public static String SYSWIZARD_ControlInterface;
    public static String SYSWIZARD_LevelMeter;
    public static String SYSWIZARD_Nitrogen;
    public static String SYSWIZARD_Helinum;
    public static String SYSWIZARD_AlarmValue;
    public static String SYSWIZARD_DataTranInterval;
    public static String SYSWIZARD_Name;
    public static String SYSWIZARD_Manufacutre;
    public static String SYSWIZARD_Type;
    public static String SYSWIZARD_Apply;
    public static String SYSWIZARD_Edit;
    public static String SYSWIZARD_Version;
    public static String SYSWIZARD_Locktype;
    public static String SYSWIZARD_LockNucleus;
    public static String SYSWIZARD_LockFreq;
    public static String SYSWIZARD_IP;
    public static String SYSWIZARD_Port;
    public static String SYSWIZARD_Timeout;
    public static String SYSWIZARD_CardNo;
    public static String SYSWIZARD_PowerAmplifier;
    public static String SYSWIZARD_FreqMin;
    public static String SYSWIZARD_FreqMax;
    public static String SYSWIZARD_Power;
    public static String SYSWIZARD_Xmtrno;
    public static String SYSWIZARD_ContatinsLock;
    public static String SYSWIZARD_Preamplifier;
    public static String SYSWIZARD_Layerno;
    public static String SYSWIZARD_Recvno;
    public static String SYSWIZARD_ProbeChannel;
    public static String SYSWIZARD_Filter;
    public static String SYSWIZARD_F19Channel;
    public static String SYSWIZARD_AutoSampleChanger;
    public static String SYSWIZARD_Enable;
    public static String SYSWIZARD_AirControl;
    public static String SYSWIZARD_SlotNumber;
    public static String SYSWIZARD_TempController;
    public static String SYSWIZARD_TempMin;
    public static String SYSWIZARD_TempMax;
    public static String SYSWIZARD_DisplayPrecision;
    public static String SYSWIZARD_TempError;
    public static String SYSWIZARD_TempStabTime;
    public static String SYSWIZARD_ActiveCoolingTemp;
    public static String SYSWIZARD_SpinMin;
    public static String SYSWIZARD_SpinMax;
    public static String SYSWIZARD_Advanced;
    public static String SYSWIZARD_SpecReverse;
    public static String SYSWIZARD_AutoMethod;
    public static String SYSWIZARD_Tuning;
    public static String SYSWIZARD_STM;
    public static String SYSWIZARD_Method;
    public static String SYSWIZARD_Thresholds;
    public static String SYSWIZARD_Exact;
    public static String SYSWIZARD_Coarse;
    public static String SYSWIZARD_Complete;
    public static String SYSWIZARD_Maxtimes;
    public static String SYSWIZARD_CuveFound;
    public static String SYSWIZARD_More;
    public static String SYSWIZARD_Hide;
    public static String SYSWIZARD_Lock;
    public static String SYSWIZARD_AutoLock;
    public static String SYSWIZARD_DigtialLock;
    public static String SYSWIZARD_Gain;
    public static String SYSWIZARD_AutoGain;
    public static String SYSWIZARD_Shim;
    public static String SYSWIZARD_SearchShim;
    public static String SYSWIZARD_GradShim;
    public static String SYSWIZARD_GradShim3D;
    public static String SYSWIZARD_Calibration;
    public static String SYSWIZARD_Pulse;
    public static String SYSWIZARD_Nucleus;
    public static String SYSWIZARD_CalibrateTheSTMUnit;
    public static String SYSWIZARD_Initialization;
    public static String SYSWIZARD_EditSTMParams;
    public static String SYSWIZARD_EnableCalib;
    public static String SYSWIZARD_Slop;
    public static String SYSWIZARD_Offset;
    public static String SYSWIZARD_Load;
    public static String SYSWIZARD_SaveAs;
    public static String SYSWIZARD_PIDTuning;
    public static String SYSWIZARD_SavePID;
    public static String SYSWIZARD_Target;
    public static String SYSWIZARD_Add;
    public static String SYSWIZARD_Delete;
    public static String SYSWIZARD_Calculate;
    public static String SYSWIZARD_MeterCalib;
    public static String SYSWIZARD_MeasureParams;
    public static String SYSWIZARD_User;
    public static String SYSWIZARD_UserManagement;
    public static String SYSWIZARD_RoleManagement;
    public static String SYSWIZARD_PermissionManagement;
    public static String SYSWIZARD_UserSecurity;
    public static String SYSWIZARD_Global;
    public static String SYSWIZARD_Automation;
    public static String SYSWIZARD_ConvertData;
    public static String SYSWIZARD_ConvertToData;
    public static String SYSWIZARD_DataPath;
    public static String SYSWIZARD_UpLoadSPJData;
    public static String SYSWIZARD_UpLoadData;
    public static String SYSWIZARD_LockFeedbackDire;
    public static String SYSWIZARD_Remote_Monitor;
    public static String SYSWIZARD_Inst_Params;
    public static String SYSWIZARD_Protocol;
    public static String SYSWIZARD_Export_to_CVS;
    public static String SYSWIZARD_CSV_Data_Path;
	public static String WizardDialog_Back; 
	public static String WizardDialog_Next;
	public static String WizardDialog_SaveAll;
	public static String WizardDialog_Exit; 
	public static String SYSWIZARD_Confirm; 
	public static String SYSWIZARD_ConfirmRestart; 

	/**
	 * Values are loaded once per class initialization. Editing a properties file while the
	 * application runs does not change these fields within that run.
	 */
	public static String DataServicePage_ExampleData;
	public static String DataServicePage_exampledata_exist_overwrite;
	public static String DataServicePage_instal_exampledata;
	public static String DataServicePage_Instal_exampledata_startup;
	public static String DigitalSolventEdit;
	public static String DigitalSolventApply;
	public static String DigitalSolventSaveToAll;
	public static String ApplyDIffSoventParam;
	
	/**
	 * These static fields are shared by every caller that sees this class, so assigning to one at
	 * run time changes the text everywhere it is read afterwards.
	 */
	public static String ChannelDialog_ChannelFreq;
	public static String ChannelDialog_ChannelActs;
	public static String ChannelDialog_FreqRange;
	public static String ChannelDialog_Type;
	public static String ChannelDialog_No;
	public static String ChannelDialog_DB;
	public static String ChannelDialog_Freq;
	public static String ChannelDialog_Actions;
	public static String ChannelDialog_Set;
	public static String ChannelDialog_Sync;

	public static String ChannelDialog_SetProbeMotorFreqSuccessful;
	public static String GradCal_Grad;
	public static String GradCal_RealTime;
	public static String GradCal_StaticCurrent;
	public static String GradCal_Calibrate;
	public static String GradCal_Threshold;

	/**
	 * The locale is taken from the JVM default at initialization time only. Switching the default
	 * locale later does not reload these fields.
	 */
	public static String CFRFDialog_RCCFError;
	public static String CFRFDialog_Title;
	public static String CFRFDialog_UpdateToChannel3;
	public static String CFRFDialog_UpdateToChannel2;
	public static String CFRFDialog_ChannelNameError;
	public static String CFRFDialog_UpdateSuccessful;
	public static String CFRFDialog_RestartSoftware;
	public static String CFRFDialog_ERROR;
	public static String CFRFDialog_PROMPT;
	public static String CFRFDialog_WARNING;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private and empty because every member is static; NLS needs only the Class object passed in
	 * the static block, never an instance.
	 */
	private Messages() {
	}
}
