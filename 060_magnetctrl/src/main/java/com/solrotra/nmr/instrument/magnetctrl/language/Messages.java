/*
 * Holds the magnet control module's localized labels, info texts and error messages as public
 * static strings. The static initializer has Eclipse NLS fill each field from the key of the same
 * name in the messages bundle. Other classes then read the fields directly; for example,
 * MagnetCtrlCommand passes them to NMRLog.error.
 */
package com.solrotra.nmr.instrument.magnetctrl.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	
	/**
	 * Error texts for the parameter manager. Each field name is also its key in the properties
	 * bundle, so renaming a field without renaming the key leaves the field without its text.
	 */
	public static String MagnetCtrlParamManger_Error_Failed_Write_ShimCoils_Contact_SystemAdmin;
	public static String MagnetCtrlParamManger_error_init_shimcoils_failed;
	
	
	/**
	 * Texts for the preference page, including the warning for shim coils that do not exist.
	 */
	public static String MagnetCtrlPrefPage_info_shimcoils_number;
	public static String MagnetCtrlPrefPage_pref_title;
	public static String MagnetCtrlPrefPage_warn;
	public static String MagnetCtrlPrefPage_warn_shimcoils_notexist;
	
	
	/**
	 * Labels, button captions and messages for the magnet control view.
	 */
	public static String MagnetCtrlView_Solvent;
	public static String MagnetCtrlView_locklevel;
	public static String MagnetCtrlView_savetofile;
	public static String MagnetCtrlView_load;
	public static String MagnetCtrlView_save;
	public static String MagnetCtrlView_apply;
	public static String MagnetCtrlView_Msg_Select_Value1OrValue2_Radio;
	public static String MagnetCtrlView_group_load;
	public static String MagnetCtrlView_Error_Failed_Save_LockAndShim_Params;
	
	public static String MagnetCtrlView_WorkSpace;
	public static String MagnetCtrlView_LockPhase;
	public static String MagnetCtrlView_Start;
	public static String MagnetCtrlView_Stop;
	
	public static String MagnetCtrlView_Apply;
	public static String MagnetCtrlView_Save;
	public static String MagnetCtrlView_Exit;
	public static String MagnetCtrlView_Setting;
	
	public static String MagnetCtrlView_Retry;
	public static String MagnetCtrlView_LOCKCalibrate;
	public static String MagnetCtrlView_APPLYTOALL;
	
	/**
	 * Errors reported by MagnetCtrlCommand.shimchange, one for each way that command can stop.
	 */
	public static String MagnetCtrlCommand_Error_Failed_Get_Shim_Params;
	public static String MagnetCtrlCommand_Error_Failed_Read_ShimChange_params;
	public static String MagnetCtrlCommand_Error_Failed_Set_ShimValue1;
	public static String MagnetCtrlCommand_Error_Shim_Change_File_NotExist;
	
	
	public static String Error_Started_Idle_Status;
	
	/**
	 * Texts for loading lock and shim values, including the idle-status check and the case where
	 * the file is missing.
	 */
	public static String LoadShimHandler_Error_Status_Idle_Can_Load_ShimValue;
	public static String LoadShimHandler_Error_NmfFile_NotExist_Failed_Load_LockAndShim;
	public static String LoadShimHandler_Error_Failed_Load_LockAndShim;
	public static String LoadShimHandler_Info_Load_LockAndShim_Success;
	
	
	public static String LSShimValuesCommand_Information;
	public static String LSShimValuesCommand_Info_SSH_OnlyUsedBy_Admin;
	public static String LSShimValuesCommand_Info_LoadShimValue_OK;
	public static String LSShimValuesCommand_Info_Success_SaveShimValue;
	public static String LSShimValuesCommand_Error_SaveShimValue;
	
	

	/**
	 * Base name of the properties bundle, in dotted form. NLS resolves it beside this class, with
	 * locale variants chosen by the runtime.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.magnetctrl.language.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class is only a holder for static fields filled by NLS.
	 */
	private Messages() {
	}

}
