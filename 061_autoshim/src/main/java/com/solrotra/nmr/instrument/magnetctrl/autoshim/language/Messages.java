/*
 * Holds the localized text strings for the auto shim plug-in. Each public static String field is
 * filled once, when the class loads, by the Eclipse NLS loader, which matches each field name to a
 * key in the message bundle named below. Callers read the fields directly, for example
 * Messages.Button_Add, and never create an instance.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.language;

import org.eclipse.osgi.util.NLS;

/**
 * Translation file entity
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, written as a package path without the .properties
	 * suffix; NLS resolves the locale variants of it.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.magnetctrl.autoshim.language.messages";

	/**
	 * Field names must match keys in the bundle exactly, because NLS assigns by reflection, so
	 * renaming a field without renaming its key leaves that field without its translated text.
	 */
	public static String AutoShimManager_error_handleData_failed;
	public static String AutoShimPrefPage_add_evaluate;
	public static String AutoShimPrefPage_config_evaluate_params;
	public static String AutoShimPrefPage_config_simplex_params;
	public static String AutoShimPrefPage_config_tuning_params;
	public static String AutoShimPrefPage_evaluate_name;
	public static String AutoShimPrefPage_list_cannot_null;
	public static String AutoShimPrefPage_message_warn;
	public static String Button_Add;
	public static String Button_Down;
	public static String Button_Edit;
	public static String Button_Remove;
	public static String Button_Up;
	public static String Button_Clear;
	public static String AutoShimManager_change_solvent;
	public static String AutoShimView_coils_iteration_isnull;
	public static String AutoShimView_errop_stop_searchshim_failed;
	public static String AutoShimView_Error_Failed_Operator_SearchShim;
	public static String AutoShimView_error_nosearchshim_item_in_group;
	public static String AutoShimView_error_openworkspace_failed;
	public static String AutoShimView_error_searchshim_failed;
	public static String AutoShimView_error_simplex_coils_isnull;
	public static String AutoShimView_error_start_tuning_searchshim_failed;
	public static String AutoShimView_error_start_simplex_searchshim_failed;
	public static String AutoShimView_error_submit_searchshim_failed;
	public static String AutoShimView_evaluate;
	public static String AutoShimView_group;
	public static String AutoShimView_group_shim;
	public static String AutoShimView_info_stopSearchShim;
	public static String AutoShimView_main_information;
	public static String AutoShimManager_message_solvent;
	public static String AutoShimView_open;
	public static String AutoShimView_searchshim;
	public static String AutoShimView_solvent;
	public static String AutoShimManager_solvent_isnot_equel;
	public static String AutoShimManager_Warn_SystemStatus_CanNot_Start_SearchShim;
	public static String AutoShimSimplexCoilsDialog_Title_Add_ShimCoils;
	public static String AutoShimSimplexCoilsDialog_Warn_Value_CanNotNull;
	public static String AutoShimTuningCoilsDialog_Title_Add_ShimCoils;
	public static String AutoShimTuningCoilsDialog_Warn_TextValue_NotNull;
	public static String AutoShimTuningCoilsDialog_Warn_Value_IteOrStep_CanNotNull;
	public static String AutoShimView_stop;
	public static String SimplexEditDialog_edit_simplex;
	public static String StringValueAddDialog_warn_Value_CanNotNull;
	public static String TuningEditDialog_tuning_edit;


	static {
		// Runs once, when the class is first used, so every field is populated before any caller
		// reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
