/*
 * Holds the localized UI strings of the smart shim 3D plug-in. When the class loads, the static
 * initializer lets NLS fill each public static String field from the key of the same name in the
 * bundle. The fields are read directly as constants by dialogs, views and commands. A field whose
 * name has no matching key gets an NLS missing-message placeholder instead of text. Renaming a
 * field therefore also needs the same rename in every properties file.
 */
package com.solrotra.nmr.instrument.smartshim3d.language;

import org.eclipse.osgi.util.NLS;

/**
 * smart shim 3d 界面国际化的消息绑定
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties files; NLS looks up messages.properties in this package plus
	 * locale variants chosen from the current locale.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.smartshim3d.language.messages"; //$NON-NLS-1$
	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
	
	/**
	 * Field names, including their spelling, must match the property keys exactly, or the text
	 * falls back to a placeholder.
	 */
	public static String SmartShim3DManager_Warn_Solvent_Not_H2OAndD2O_Continue;

	public static String SmartShim3DChannelEditDialog_show;

	public static String SmartShim3DChannelEditDialog_add;

	public static String SmartShim3DChannelEditDialog_delete;

	public static String SmartShim3DChannelEditDialog_ok;

	public static String SmartShim3DChannelEditDialog_cancel;

	public static String SmartShim3DChannelEditDialog_select_shimcoils;

	public static String SmartShim3DSetParamsDialog_gradshim3d_params;

	public static String SmartShim3DSetParamsDialog_set_gradshim3d_params;

	public static String SmartShim3DWizardDialog_Msg_Save_FieldMap_AsDefault;

	public static String SmartShim3DWizardDialog_Msg_Saved_FieldMap_AsDefault;

	public static String SmartShim3DWizardDialog_Error_Failed_Save_FieldMap_AsDefault;

	public static String SmartShim3DWizardDialog_Error_Failed_Stop_SmartShim3d_Command;

	public static String ShimParamsDialog_btn_fieldmap_param;

	public static String ShimParamsDialog_btn_custom_param;

	public static String ShimParamsDialog_error_select_delta;

	public static String ShimParamsDialog_error_select_ite;

	public static String SmartShim3DChannelAddDialog_channelname;

	public static String SmartShim3DChannelAddDialog_message_channelname_notnull;

	public static String SmartShim3DChannelAddDialog_waring_channel;

	public static String SmartShim3DChannelAddDialog_existed;

	public static String SmartShim3DChannelAddDialog_add_shimcoils;

	public static String SmartShim3DChannelShowDialog_showshimcoils;

	public static String SmartShim3DView_fieldMap;

	public static String SmartShim3DView_eidt;

	public static String SmartShim3DView_evaluate;

	public static String SmartShim3DView_button_startshim;

	public static String SmartShim3DView_button_stopshim;

	public static String SmartShim3DView_setParams;

	public static String SmartShim3DView_gradshim3d;

	public static String SmartShim3DView_button_makemap;

	public static String SmartShim3DView_nucleus;

	public static String SmartShim3DView_phasecode;

	public static String SmartShim3DView_channels;

	public static String SmartShim3DView_brower;

	public static String SmartShim3DView_filemap_dir_notexist;

	public static String SmartShim3DView_message_error_workspace;

	public static String SmartShim3DPrefPage_Config_After_Params;

	public static String SmartShim3DPrefPage_Config_Brfore_Params;

	public static String MakeMapParamsDialog_set_params;

	public static String MakeMapParamsDialog_ConvCompensation;

	public static String MakeMapParamsDialog_auto_optimize_param;

	public static String SmartShimMapWizard_Error_Failed_GetParams_From_FieldMap3D;

	public static String SmartShimMapWizard_Error_Failed_GetData_From_FieldMap3d;

	public static String SmartShimMapWizard_Title_GradMap3D;

	/**
	 * Logged by JySmartShim3DCommand when starting a shim run returns false.
	 */
	public static String SmartShim3DCommand_Error_Failed_Start_SmartShim3d;

	public static String SmartShim3DManager_Error_Failed_OpenOrClose_Wks;

	public static String SmartShim3DManager_Error_Failed_OpenWks;

	public static String SmartShim3DView_Error_Failed_Close_Wks;

	public static String SmartShim3DView_Error_NoValid_FieldMap_Path;
	
	/**
	 * Generic button labels not tied to one dialog; they are shared through the same bundle.
	 */
	public static String Button_Add;
	public static String Button_Up;
	public static String Button_Down;
	public static String Button_Edit;
	public static String Button_Remove;
	public static String Button_Clear;

	public static String ShimCoilsDialog_Title_Add_ShimCoils;

	public static String SmartShim3DManager_Error_SmartShim3D_Started_When_Idle;
	
	public static String SmartShim3DView_showmap;

	public static String SmartShim3DView_autolock;

	public static String SmartShim3DView_before;

	public static String SmartShim3DView_after;

	public static String SmartShim3DView_message_openworkspace_failed;

	public static String SmartShim3DView_btn_showworkspace;


	
	/**
	 * Fields carry no initializers, so the values set by the static block below are kept; an
	 * initializer declared after that block would run later and replace the loaded text.
	 */
	public static String ShimCoilsDialog_Value_NotNull;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
