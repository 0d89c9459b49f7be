/*
 * Holds localized UI and log strings as public static fields that Eclipse NLS fills in once, when
 * the class is loaded, by matching each field name to a key in the bundle named by BUNDLE_NAME.
 * Callers read the fields directly or pass them to NLS.bind to fill placeholders. Renaming a field
 * without renaming its key breaks the lookup.
 */
package com.solrotra.nmr.instrument.smartshim.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The base name is resolved through the class loader, so the bundle is messages.properties in
	 * this package; locale variants such as messages_de.properties are chosen by the platform
	 * locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.smartshim.language.messages"; //$NON-NLS-1$
	/**
	 * Every public static String below needs a matching key. When a key is missing, NLS stores a
	 * placeholder naming that key, so the field is not left null.
	 */
	public static String SmartShimView_brower;
	public static String SmartShimView_showMap;	
	public static String SmartShimView_makeMap;
	public static String SmartShimView_settings;
	public static String SmartShimView_solventName;
	public static String SmartShimView_fieldMap;
	public static String SmartShimView_starShim;
	public static String SmartShimView_stopShim;
	public static String SmartShimView_before;	
	public static String SmartShimView_after;
	public static String SmartShimView_nmrshim;
	public static String SmartShimView_before_failed;
	public static String SmartShimView_error_after_failed;
	public static String SmartShimView_fieldMap_dir_not_existed;
	public static String SmartShimView_isShowWorkSpace;
	public static String SmartShimView_error_workspace;
	public static String SmartShimView_evaluate;
	public static String SmartShimView_error_makeMap_failed;
	public static String SmartShimView_text_hide;
	public static String SmartShimView_text_showMapOnDialog;
	public static String SmartShimView_isExistedFiledMap;
	public static String SmartShimView_isAutoLock;
	public static String SmartShimView_box_message_solvent;
	/**
	 * The shim parameter and shim coil dialog strings follow. Their key prefixes differ slightly
	 * from one another and must stay exactly as spelled in the bundle.
	 */
	public static String ShimParamDialog_setParams;
	public static String ShimParamDialog_auto_optimization_params;
	public static String ShimParamDialog_manual_set_params;  	
	public static String ShimParamsDialog_Title_Shim_Parmas;
	public static String ShimParamsDialog_but_custom;
	public static String ShimParamsDialog_btn_params;
	public static String ShimParamsDialog_ite_error;
	public static String ShimParamsDialog_delta_error;  	 
	public static String ShimCoilsDialog_warning;
	public static String ShimCoilsDialog_text_notnull;
	public static String ShimCoilsDialog_iteration_step_notnull;
	public static String SmartShimCoilsDialog_Title_Add_ShimCoils;
	public static String ShimCoilsDialog_addshimcoil;
	public static String ShimCoilsDialog_add;
	public static String ShimCoilsDialog_clear;
	public static String Button_Up;
	public static String Button_Down;
	public static String Button_Add;
	public static String Button_Remove;
	public static String Button_Edit;
	public static String SmartShimManager_Error_Failed_Open_Wks;
	/**
	 * Each script command in JySmartShimCommand logs this when the system status is not idle.
	 */
	public static String SmartShimManager_Error_StartShim_When_Idle_Status;
	/**
	 * Passed to NLS.bind with one argument, the command name (for example "gshim"), so its text
	 * can use {0} to show it.
	 */
	public static String SmartShimCommand_Error_Failed_Send_Command;
	public static String SmartShimMapDialog_failedMap;
	public static String SmartShimMapDialog_button_close;	 	
	public static String ShimParamDialog_ConvCompensation;
	public static String ShimParamDialog_Metabonomics;
	public static String SmartShimMapDialog_asDefault;
	public static String SmartShimMapDialog_button_stopShim;
	public static String SmartShimMapDialog_stopshim;
	public static String SmartShimMapDialog_error_set_default_map_failed;	
	public static String SmartShimManager_error_filepath_notexist;	
	public static String SmartShimManager_debug_show_gradmap;	
	public static String Activator_error_initnmrshim_autopath_notexist;
	public static String SmartShimManager_Warn_nmrFile_not_exist;
	public static String SmartShimView_Error_Failed_Open_Wks;
	public static String SmartShimView_Error_Failed_Close_Wks;
	public static String SmartShimView_Error_ConfigFile_Invalid;
	public static String SmartShimView_Error_MapPath_Invalid;
	public static String SmartShimView_Error_FieldMap_Path_Invalid;
	public static String SmartShimMapDialog_Error_Save_FeildMap_AsDefault;
	public static String SmartShimMapDialog_btnStartShim_text;
	public static String SmartShimMapDialog_Msg_Saved_FieldMap_AsDefault;	
	public static String SmartShimPrefPage_config_before_params;
	public static String SmartShimPrefPage_config_after_params;
	public static String SmartShimMapDialog_error_mapDataIsNull;		
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only a static holder. NLS sets the fields without creating an
	 * instance.
	 */
	private Messages() {
	}
}
