/*
 * Holds the automation module's user-visible text as public static String fields, which Eclipse
 * NLS fills from a properties bundle. When the class is first touched, its static initializer
 * calls NLS.initializeMessages. That call reads the bundle named by BUNDLE_NAME for the current
 * locale and assigns each entry, by reflection, to the field whose name equals the entry's key.
 * Callers read the fields directly and need not call anything first, because any field access
 * triggers class initialization. The class has no logic of its own and cannot be instantiated.
 */
package com.solrotra.nmr.automation.language;

import org.eclipse.osgi.util.NLS;

/**
 * The class only serves as a target for NLS. Every field below must stay public, static and
 * non-final, because NLS sets them by reflection at run time, and a static final field could not
 * take a value that way.
 */
public class Messages extends NLS {
    /**
     * The dotted name is resolved like a class name, so it points at
     * com/solrotra/nmr/automation/language/messages.properties and its locale variants on the
     * class path of Messages. The NON-NLS marker tells Eclipse's string-externalization check that
     * this literal is a resource path rather than display text, so it is not flagged.
     */
    private static final String BUNDLE_NAME = "com.solrotra.nmr.automation.language.messages"; //$NON-NLS-1$

    /**
     * Each field name doubles as its bundle key. For example, a line
     * "AccountConfigTablem_save=..." in messages.properties becomes the value of
     * AccountConfigTablem_save. Renaming a field therefore means renaming the key in every locale
     * file as well; otherwise the renamed field gets no translated text.
     */
    public static String AccountConfigTablem_Accounting;
    public static String AccountConfigTablem_Accounting_endtime;
    public static String AccountConfigTablem_Accounting_for;
    public static String AccountConfigTablem_Accounting_startTime;
    public static String AccountConfigTablem_enable_accounting;
    public static String AccountConfigTablem_failed_remove_records;
    public static String AccountConfigTablem_finish_remove_records;
    public static String AccountConfigTablem_price_cannot_empty;
    public static String AccountConfigTablem_price_per_hour_day;
    public static String AccountConfigTablem_price_per_hour_night;
    public static String AccountConfigTablem_Remove_record_before;
    public static String AccountConfigTablem_save;
    public static String AccountConfigTablem_sure_remove_record;
    
    /**
     * Keys are matched character for character, including case and spelling. An entry for any of
     * these four fields has to use exactly the name declared here, or the field is left without
     * its text.
     */
    public static String AutoExpDequeUtil_Error_Dir_Invalid_Slot;
    public static String AutoExpDequeUtil_Error_NMRFileNmae_Invalid_Slot;
    public static String AutoExpDequeUtil_Error_EXPNo_Invalid_Slot;
    public static String AutoExpDequeUtil_Error_NMRFilePath_Existed;
    
    /**
     * NLS matches by name, not by position, so the order of declarations has no effect. More
     * fields with this prefix are declared further down, and they are loaded in the same single
     * pass as these.
     */
    public static String AutomationView_Accounting_record;
    public static String AutomationView_auto_add;
    public static String AutomationView_auto_copy;
    public static String AutomationView_auto_del;
    public static String AutomationView_auto_hide_show;
    public static String AutomationView_auto_history;
    public static String AutomationView_auto_new;
    public static String AutomationView_auto_open;
    public static String AutomationView_auto_save;
    public static String AutomationView_auto_start;
    public static String AutomationView_auto_stop;
    public static String AutomationView_auto_stopall;
    public static String AutomationView_auto_automation;
    public static String AutomationView_auto_config;
    public static String AutomationView_automation_exps_suspended;
    public static String AutomationView_Btn_Import;
    public static String AutomationView_can_not_continued_currStatus;
    public static String AutomationView_change_automation_user;
    public static String AutomationView_Change_User;
    public static String AutomationView_DoYouWant_Exit_View;
    public static String AutomationView_Error_Invalid_StopAutoExps_IncurrStatus;
    public static String AutomationView_Exit;
    public static String AutomationView_Failed_Copy_Experiment;
    public static String AutomationView_Failed_read_file_content;
    public static String AutomationView_Failed_stop_exp_wait_stop_finished;
    public static String AutomationView_Failed_submit_exp_wait_stop_finished;
    public static String AutomationView_Failed_submit_wait_stop_finished;
    public static String AutomationView_Cannot_contain_chars;
    public static String AutomationView_Close_automation_view;
    public static String AutomationView_Continue_exps;
    public static String AutomationView_Copy_exp;

    /**
     * Key matching is case-sensitive, so AutomationPrefPage_max_show_num here and
     * AutomationPrefPage_Max_show_num in the later group are two separate entries. Each needs its
     * own line in the bundle, and changing one leaves the other untouched.
     */
    public static String AutomationPrefPage_max_day;
    public static String AutomationPrefPage_max_file_size;
    public static String AutomationPrefPage_max_show_num;
    public static String AutomationPrefPage_rest_num;
    
    /**
     * There is no fallback text in the code. If a field has no key in any bundle variant, NLS
     * gives it a generated "missing message" string that names the key and the bundle, rather than
     * null. Code that shows such a field therefore displays that marker instead of failing with a
     * NullPointerException.
     */
    public static String AutomationLoginDialog_title;
    public static String AutomationLoginDialog_username;
    public static String AutomationLoginDialog_password;
    
    /**
     * These fields follow one naming pattern, and each holds a single piece of text. Nothing here
     * ties them to particular table columns, so which column shows which text is decided wherever
     * the fields are read.
     */
    public static String AutomationViewTable_slot;  
    public static String AutomationViewTable_status;
    public static String AutomationViewTable_directory;
    public static String AutomationViewTable_filename;
    public static String AutomationViewTable_file;
    public static String AutomationViewTable_path;
    public static String AutomationViewTable_solvent;
    public static String AutomationViewTable_experiment;
    public static String AutomationViewTable_stm;
    public static String AutomationViewTable_lock;
    public static String AutomationViewTable_shim;
    public static String AutomationViewTable_gain;
    public static String AutomationViewTable_param;
    public static String AutomationViewTable_title;
    public static String AutomationViewTable_starttime;
    public static String AutomationViewTable_endtime;
    public static String AutomationViewTable_user;
    public static String AutomationViewTable_edit;   
    public static String AutomationViewTable_remark;
    
    /**
     * Fields separated by blank lines still belong to the same flat namespace. The gap only groups
     * declarations visually and has no effect on loading.
     */
    public static String AutomationViewTable_preview;
    public static String AutomationViewTable_Estimated_time;
    public static String AutomationViewTable_Scheduled_Time;
    public static String AutomationViewTable_Scheduled_Time_2;
    public static String AutomationViewTable_Scheduled_Time_Cancel;
    
    /**
     * If a value in the bundle contains placeholders such as {0}, callers must substitute them
     * with NLS.bind or a similar call. This class only stores the raw strings and never formats
     * them.
     */
    public static String AutomationExpStatus_editable;
    public static String AutomationExpStatus_submitted;
    public static String AutomationExpStatus_queued;
    
    /**
     * A field is typed String only; nothing here limits which text a translator may supply, so the
     * length and content of each label are wholly set by the properties files.
     */
    public static String AutomationExpStatus_tunning;
    public static String AutomationExpStatus_temp;
    public static String AutomationExpStatus_spin;
    public static String AutomationExpStatus_locking;
    public static String AutomationExpStatus_shimming;
    public static String AutomationExpStatus_gaining;
    public static String AutomationExpStatus_acquiring;

    /**
     * Values are loaded once, when the class initializes. Editing the properties file while the
     * program runs does not change these fields until the class is loaded again.
     */
    public static String AutomationExpStatus_done;
    public static String AutomationExpStatus_error;
    
    /**
     * Each field is a plain static, shared by every user of the class in the same class loader.
     * Assigning a new value to one of them at run time would change that text for every caller
     * that reads it afterwards.
     */
    public static String AutomationPopupMenu_addExp;
    public static String AutomationPopupMenu_submit;
    public static String AutomationPopupMenu_submitall;
    public static String AutomationPopupMenu_edit;
    public static String AutomationPopupMenu_cancelled;
    public static String AutomationPopupMenu_stop;
    public static String AutomationPopupMenu_takepriority;
    public static String AutomationPopupMenu_clearslot;
    public static String AutomationPopupMenu_delete;
    public static String AutomationPopupMenu_cycle;
    public static String AutomationPopupMenu_openWKS;

    /**
     * Single entries such as this dialog title follow the same rule as the larger groups: one key,
     * one field, an exact name match.
     */
    public static String AutomationParamDialog_title;
    public static String AutomationParamDialog_info_title;
    
    /**
     * These keys and their values sit in the same bundle as all other groups; NLS makes no use of
     * the prefix, which only keeps related keys together for whoever edits the files.
     */
    public static String AutomationParamTuneShimDialog_title;
    public static String AutomationParamTuneShimDialog_makemap;
    public static String AutomationParamTuneShimDialog_tuningaftergshim;
    public static String AutomationParamTuneShimDialog_GradShimAgainWhenShimBad;
    public static String AutomationParamTuneShimDialog_channel;
    public static String AutomationParamTuneShimDialog_evaluate;
    public static String AutomationParamTuneShimDialog_locklevel;
    public static String AutomationParamTuneShimDialog_fidarea;

    
    /**
     * This field stands alone under its prefix. Its blank-line spacing does not affect how it is
     * loaded.
     */
    public static String AutomationParamAcquDialog_title;
    
    /**
     * These fields are set in the same pass as every other field. None of them depends on another
     * being loaded first.
     */
    public static String AutomationParamDataProcessDialog_title;
    public static String AutomationParamDataProcessDialog_fouriortransform;
    public static String AutomationParamDataProcessDialog_autophasecorrection;
    public static String AutomationParamDataProcessDialog_autobaselinecorrection;
    public static String AutomationParamDataProcessDialog_transformtobruker;
    
    /**
     * Only the declared name has to match a bundle key; nothing checks what the text says or where
     * it is shown.
     */
    public static String AutomationPrefDialog_title;
    
    /**
     * The fields between here and the next blank line mix several prefixes. All of them are
     * resolved independently, so adding or removing one does not shift the others.
     */
    public static String AutomationPrefDialogMenu_automation;
    public static String AutomationPrefDialogMenu_autosamplechanger;
    public static String AutomationPrefDialogAutomSampleChanger_ejectwhendequeover;
    public static String AutomationPrefDialogMenu_generaloptions;
    public static String AutomationPrefDialogGeneralOptions_rootdirectory;
    public static String AutomationPrefDialogGeneralOptions_brukerdirectory;
    public static String AutomationPrefDialogGeneralOptions_variandirectory;
    public static String AutomationPrefDialogMenu_usersettings;
    public static String AutomationPrefDialogMenu_usermanager;
    public static String AutomationPrefDialogUserManager_name;
    public static String AutomationPrefDialogUserManager_password;
    public static String AutomationPrefDialogUserManager_role;
    public static String AutomationPrefDialogUserManager_group;
    public static String AutomationPrefDialogUserManager_adduser;
    public static String AutomationPrefDialogUserManager_edituser;
    public static String AutomationPrefDialogUserManager_deleteuser;
    public static String AutomationPrefDialogMenu_userpreference;
    public static String AutomationPrefDialogUserPreference_defaultexp;
    public static String AutomationPrefDialogUserPreference_defaultsolvent;
    public static String AutomationPrefDialogUserPreference_defaultactions;
    public static String AutomationPrefDialogUserPreference_smarttunemarch;
    public static String AutomationPrefDialogUserPreference_autolock;
    public static String AutomationPrefDialogUserPreference_autoshim;
    public static String AutomationPrefDialogUserPreference_autogain;
    public static String AutomationPrefDialogUserPreference_fouriortransformation;
    public static String AutomationPrefDialogUserPreference_autophaselinecorrection;
    public static String AutomationPrefDialogUserPreference_autobaselinecorrection;
    public static String AutomationPrefDialogUserPreference_transformtobruker;
    public static String AutomationPrefDialogUserPreference_userdirectorylist;
    public static String AutomationPrefDialogUserPreference_directory;
    public static String AutomationPrefDialogUserPreference_procedure;
    public static String AutomationPrefDialogUserPreference_shimprocedure;
    public static String AutomationPrefDialogUserPreference_dataprocess;
    public static String AutomationPrefDialogUserPreference_username;
    public static String AutomationPrefDialogUserPreference_apply;
    public static String AutomationPrefDialogUserPreference_adddir;
    public static String AutomationPrefDialogUserPreference_removedir;
    public static String AutomationPrefDialogUserPreference_setdefault;
    public static String AutomationPrefDialogUserPreference_isdefault;
    
    /**
     * These are a second set of keys under the AutomationPrefPage prefix. A key that differs only
     * in case from one in the first set is still a separate entry, as noted earlier.
     */
    public static String AutomationPrefPage_config_params_automation;
    public static String AutomationPrefPage_Create_file_days;
    public static String AutomationPrefPage_Max_file_memory;
    public static String AutomationPrefPage_Max_show_num;
    public static String AutomationPrefPage_Record_newfile;
    
    /**
     * Most of these fields share one prefix. A field with a different spelling of the prefix, such
     * as the one declared a few lines below, is looked up under exactly that spelling, and an
     * entry under another spelling does not satisfy it.
     */
    public static String AutomationLogInfo_automationfailed;
    public static String AutomationLogInfo_automationfailedtofindexp;
    public static String AutomationLogInfo_warningtitle;
    public static String AutomationLogInfo_clearalldata;
    public static String AutomationLogInfo_expdataconflict;
    public static String AutomationLogInfo_expdatainvalid;
    public static String AutomationLogInfo_pathorfileinvalid;
    public static String AutomationLogInfo_expdequeisbusy;
    public static String AutomationLogInfo_cannotremoverunningexp;
    public static String AutomationLogInfo_cannotsetexptoeditable;
    public static String AutomationLogInfo_slotisnotavailable;
    public static String AutomationLogInfo_pleaseselectanitemtooperate;
    public static String AutomationLogInfo_onlysubmittedexpcantakepriority;
    public static String AutomationLogInfo_failedtotakepriority;
    public static String AutomationLogInfo_cannotresetsamplestatus;
    public static String AutomationLogInfo_pleaseinputausername;
    public static String AutomationLogInfo_pleaseinputapassword;
    /**
     * Declared as written, this key is looked up under that exact form. Every locale file has to
     * spell it the same way for the field to receive its text.
     */
    public static String AutomaitonLogInfo_pleaseselectarole;
    public static String AutomationLogInfo_usernamealreadyused;
    public static String AutomationLogInfo_invalidrole;
    public static String AutomationLogInfo_failedtoadduser;
    public static String AutomationLogInfo_pleaseselectausertodelete;
    public static String AutomationLogInfo_userinfomationinvalid;
    public static String AutomationLogInfo_failedtodeleteuser;
    public static String AutomationLogInfo_confirmtodeleteuser;
    public static String AutomationLogInfo_confirmtosetrootdir;
    public static String AutomationLogInfo_confirmtosetbrukerdir;
    public static String AutomationLogInfo_confirmtosetvariandir;
    public static String AutomationLogInfo_reboottotakeeffect;
    public static String AutomationLogInfo_pleaseselectausertoedit;
    public static String AutomationLogInfo_areyousuretodelete;
    public static String AutomationLogInfo_seleteanitemtoremove;
    public static String AutomationLogInfo_areyousuretodeletetheitem;
    public static String AutomationLogInfo_areyousuretosetdefault;
    
    /**
     * A field removed from this class while its key stays in a bundle does not break loading. NLS
     * only reports the leftover key as unused and carries on with the other entries.
     */
    public static String CopyDialog_Copy_To_Slot;
    public static String CopyDialog_latter_slot_morethen_equal_preceding_slot;
    public static String CopyDialog_Please_select_Slot_Num;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String CopyExpDialog_Choose;
    public static String CopyExpDialog_Choose_Target_Slot;
    public static String CopyExpDialog_Copy_Experiments;
    public static String CopyExpDialog_Please_Select_Target_slot;
    public static String CopyExpDialog_SelectAll;
    public static String CopyExpDialog_SelectInvert;
    
    /**
     * Names that share a stem, such as Max_show_exp, max_show_exp_empty and max_show_his_exp, are
     * three separate keys. Adding a suffix always creates a new entry rather than a variant of an
     * existing one.
     */
    public static String GeneralConfigTabItem_AutoData_under_autorootpath;
    public static String GeneralConfigTabItem_Autosample_time;
    public static String GeneralConfigTabItem_Customize;
    public static String GeneralConfigTabItem_Data_Dir;
    public static String GeneralConfigTabItem_Data1_under_autorootpath;
    public static String GeneralConfigTabItem_Data2_under_autorootpath;
    public static String GeneralConfigTabItem_Default_time_settings;
    public static String GeneralConfigTabItem_Extern_setup_Dir;
    public static String GeneralConfigTabItem_Gain_time;
    public static String GeneralConfigTabItem_Gmapshim_time;
    public static String GeneralConfigTabItem_Group_Default_Dir;
    public static String GeneralConfigTabItem_Group_Default_priority;
    public static String GeneralConfigTabItem_Gshim_time;
    public static String GeneralConfigTabItem_Html_hist_File;
    public static String GeneralConfigTabItem_Html_setup_file;
    public static String GeneralConfigTabItem_IP_Address;
    public static String GeneralConfigTabItem_Label_Default_exp_dir;
    public static String GeneralConfigTabItem_Label_Priority_sample_handing;
    public static String GeneralConfigTabItem_load_shim_value;
    public static String GeneralConfigTabItem_load_shimvalue_before_gshim;
    public static String GeneralConfigTabItem_LockTime;
    public static String GeneralConfigTabItem_Max_exp_size;
    public static String GeneralConfigTabItem_Max_show_exp;
    public static String GeneralConfigTabItem_max_show_exp_empty;
    public static String GeneralConfigTabItem_max_show_his_exp;
    public static String GeneralConfigTabItem_max_show_his_exp_empty;
    public static String GeneralConfigTabItem_None_solvent;
    public static String GeneralConfigTabItem_Num;
    public static String GeneralConfigTabItem_OpenShimAfterPref;
    public static String GeneralConfigTabItem_resubmit_when_exp_failed;
    public static String GeneralConfigTabItem_rules_for_exp_file;
    public static String GeneralConfigTabItem_Searchshim_time;
    public static String GeneralConfigTabItem_Setup_Dir_under_rootpath;
    public static String GeneralConfigTabItem_Setup_hist_under_rootpath;
    public static String GeneralConfigTabItem_Setup_htmlDir_under_rootpath;
    public static String GeneralConfigTabItem_STM_H1_time;
    public static String GeneralConfigTabItem_STM_X_time;
    public static String GeneralConfigTabItem_show;
    public static String GeneralConfigTabItem_subgroup_Info;
    public static String GeneralConfigTabItem_Sure_set_data2Dir;
    public static String GeneralConfigTabItem_Use_extern_setup;
    public static String GeneralConfigTabItem_Protocol;
    public static String GeneralConfigTabItem_Copy_Mode;
    public static String GeneralConfigTabItem_Name_Copy_Mode;
    public static String GeneralConfigTabItem_Slot_Copy_Mode;
    public static String GeneralConfigTabItem_Name_Copy_Increase;
    public static String GeneralConfigTabItem_Name_Copy_Keep;
    public static String GeneralConfigTabItem_Slot_Copy_Increase;
    public static String GeneralConfigTabItem_Slot_Copy_Keep;
    public static String GeneralConfigTabItem_Web_Server;
    public static String GeneralConfigTabItem_Web_Server_Port;
    public static String GeneralConfigTabItem_Web_Server_Timeout;
    
    /**
     * These message fields are declared here, so they are loaded from the bundle like any other
     * field and hold no compile-time constant values.
     */
    public static String IAutomationConstants_CanNot_Stop_Exp;
    public static String IAutomationConstants_Select_Exp_Or_Slot_Item;
    public static String IAutomationConstants_No_Exp_In_Slot;
    public static String IAutomationConstants_NoExps_CanSubmit;
    public static String IAutomationConstants_Error_ExpStatus_Already_Editable;
    public static String IAutomationConstants_EXP_FILEPATH_NOTEXIT;
    public static String IAutomationConstants_EXP_STATUS_CANCELLED;
    public static String IAutomationConstants_Failed_Open_WKS;
    public static String IAutomationConstants_Failed_ClearExp_Has_Others_Exp;
    public static String IAutomationConstants_CurExp_IsRunning;
    
    /**
     * Like the odd prefix noted earlier, this spelling is its own key. It is unrelated to fields
     * starting with AutomationLogInfo or AutomaitonLogInfo.
     */
    public static String AutomtionLogInfo_cannotoperateothersexp;
    /**
     * These fields continue the AutomationView group from above. Because matching is by name,
     * declaring them here has the same effect as declaring them with the others.
     */
    public static String AutomationView_Error_Invalid_StartAutoExps_IncurrStatus;
    public static String AutomationView_Import_file__format_incorrect;
    public static String AutomationView_Modify_pwd;
    public static String AutomationView_Name_Continue;
    public static String AutomationView_Name_pause;
    public static String AutomationView_No_permission_pause_exp;
    public static String AutomationView_No_permission_stop_all_exps;
    public static String AutomationView_No_stop_exps;
    public static String AutomationView_no_permission_reset_finished_exp;
    public static String AutomationView_open_preference;
    public static String AutomationView_reset_finished_exps;
    public static String AutomationView_Show_slot_status;
    public static String AutomationView_Stop_epxs_all;
    public static String AutomationView_Stop_exps_user;
    public static String AutomationView_Submit_exps;
    public static String AutomationView_title_ClearDone;
    public static String AutomationView_title_SlotStatus;
    public static String AutomationView_Title_Warning;
    public static String AutomationView_warn_no_permissions_copy_experiment;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String EmailConfigTablem_Email;
    public static String EmailConfigTablem_nmr_data;
    public static String EmailConfigTablem_Notification;
    public static String EmailConfigTablem_Report;
    public static String EmailConfigTablem_send_notification_when_exp_finish;
    public static String EmailConfigTablem_types_of_data_send;
    
    /**
     * Locale files are tried from the most specific to the least, and a field set by a more
     * specific file is not overwritten. For example, under the locale zh_CN,
     * messages_zh_CN.properties is tried first, then messages_zh.properties, and finally
     * messages.properties fills in any field still unset.
     */
    public static String EstimatedExpTimeConfig_estimated_exp_time;
    public static String EstimatedExpTimeConfig_spin_time;
    public static String EstimatedExpTimeConfig_temp_time;
    
    /**
     * This is one of the larger groups. Adding a field here only adds text if a matching key is
     * also added to at least the base messages.properties file.
     */
    public static String ExpListTable_Add_CompExp;
    public static String ExpListTable_Add_Script;
    public static String ExpListTable_chose_oneExp_delScript;
    public static String ExpListTable_composite_exp_and_takepriority_relateexp;
    public static String ExpListTable_Del_Script;
    public static String ExpListTable_Editable_status_addCompExp;
    public static String ExpListTable_Editable_status_addScript;
    public static String ExpListTable_Empty_name_No;
    public static String ExpListTable_exp_exist_and_overwrite;
    public static String ExpListTable_halt;
    public static String ExpListTable_No_exp_submit;
    public static String ExpListTable_No_script;
    public static String ExpListTable_OneExp_addCompExp;
    public static String ExpListTable_oneExp_addScript;
    public static String ExpListTable_oneExp_ShowScript;
    public static String ExpListTable_Priority_Slot;
    public static String ExpListTable_Que_compExp_deleteRelate;
    public static String ExpListTable_Script_existd_Remove;
    public static String ExpListTable_Show_Script;
    public static String ExpListTable_start_del_auto_exp;
    public static String ExpListTable_start_stop_exp;
    public static String ExpListTable_submit_slot_exps;
    public static String ExpListTable_super_priority;
    public static String ExpListTable_Sure_delete_script;
    public static String ExpListTable_take_priority_slot;
    public static String ExpListTable_tempspin;
    public static String ExpListTable_Warn_resetandAddExp;
    public static String ExpListTable_Warn_submitExp_editable_status;
    public static String ExpListTable_Question_del_exps_slot;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String ExpRowItem_CurrentStatus_Notsuitable_Submit;
    public static String ExpRowItem_exp_has_take_priority;
    public static String ExpRowItem_hasBeenTakePri_Again;
    
    /**
     * These values are only labels. Whatever text they hold does not configure any address or port
     * itself.
     */
    public static String ExtLoadSampleItem_Client_Ip;
    public static String ExtLoadSampleItem_Client_port;
    public static String ExtLoadSampleItem_External_loadingsample;
    public static String ExtLoadSampleItem_initial_position_autosampler;
    public static String ExtLoadSampleItem_Server_Ip;
    public static String ExtLoadSampleItem_Server_port;
    public static String ExtLoadSampleItem_slot_position_loadingsample;
    public static String ExtLoadSampleItem_slot_position_unloadingsample;
    public static String ExtLoadSampleItem_use_loadingsample;
    
    /**
     * Each field here starts with a different prefix. The blank-line grouping is purely visual.
     */
    public static String AutomationLogInfo_isAlreadyEditable;
    public static String AutomationCommand_Failed_opt_frqo_sw;
    public static String AutomationHandler_Login_Automation;
    
    /**
     * A numeric suffix is part of the key, and the bundle must use the same digits for the field
     * to be filled.
     */
    public static String AutoPrintConfig_16;
    public static String AutoPrintConfig_autoprint_support_win10_Or_later_version;
    public static String AutoPrintConfig_enable_autoprint;
    public static String AutoPrintConfig_export_fromat;
    public static String AutoPrintConfig_image_color;
    public static String AutoPrintConfig_image_dpi;
    public static String AutoPrintConfig_line_width_1d;
    public static String AutoPrintConfig_line_width_2d;
    public static String AutoPrintConfig_Print;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String AutoSampleChangerConfigTabItem_cal_time_of_autosample;
    public static String AutoSampleChangerConfigTabItem_failed_setvalue_exp_isRuning;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String ScriptConfig_enable_script;
    public static String ScriptConfig_Execute_after;
    public static String ScriptConfig_Failed_delete_script;
    public static String ScriptConfig_Failed_get_script_info;
    public static String ScriptConfig_scrilpt_file;
    public static String ScriptConfig_script;
    
    /**
     * Each of these single fields under its own prefix needs exactly one matching key, and it is
     * loaded in the same pass as the rest.
     */
    public static String SetUpConfigTabItem_External_setup;
    
    public static String SetupThread_invalid_license;
    
    public static String ShimAfterPrefPage_config_shimcoils_after_gshim;
    
    public static String SlotStatusDialog_Slot_status;
    
    public static String SubmitExpThread_Stop_del_exp_finished;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String TuneShimParamsTableItem_convcompensation;
    public static String TuneShimParamsTableItem_defaultMap;
    public static String TuneShimParamsTableItem_opt_z1_metabonomics;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String UserEditDialog_editUser;
    public static String UserEditDialog_please_select_role;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String UserManagerConfigTabItem_export;
    public static String UserManagerConfigTabItem_import;
    public static String UserManagerConfigTabItem_Phone;
    public static String UserManagerConfigTabItem_Real_Name;
    public static String UserManagerConfigTabItem_status;
    public static String UserManagerConfigTabItem_sure_lock_user;
    public static String UserManagerConfigTabItem_sure_unlock_user;
    public static String UserManagerConfigTabItem_Sure_delete_users;
    public static String UserManagerConfigTabItem_user_info_export_finished;
    public static String UserManagerConfigTabItem_User_can_not_locked;
    public static String UserManagerConfigTabItem_User_info_import_finished;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String UserManagerDialog_add_user;
    public static String UserManagerDialog_Confirm_pwd;
    public static String UserManagerDialog_Data_Dir;
    public static String UserManagerDialog_Data_Encryption;
    public static String UserManagerDialog_Data_pwd;
    public static String UserManagerDialog_Email;
    public static String UserManagerDialog_Invalid_phone_num;
    public static String UserManagerDialog_Name_Contain_characters;
    public static String UserManagerDialog_Phone_No;
    public static String UserManagerDialog_Please_imput_realName;
    public static String UserManagerDialog_Pwd_not_match;
    public static String UserManagerDialog_please_select_destination_folder;
    public static String UserManagerDialog_public_infor;
    public static String UserManagerDialog_select_dir;
    
    /**
     * As with the other numeric suffix, the digits here are part of the key and must match the
     * bundle exactly.
     */
    public static String UserPreferenceConfigTabItem_21;
    public static String UserPreferenceConfigTabItem_Algorithm_reconstruction;
    public static String UserPreferenceConfigTabItem_day_time_limit;
    public static String UserPreferenceConfigTabItem_FromEmail_Account;
    public static String UserPreferenceConfigTabItem_FromEmailHost;
    public static String UserPreferenceConfigTabItem_FromEmailProtocol;
    public static String UserPreferenceConfigTabItem_FromMail_PWD;
    public static String UserPreferenceConfigTabItem_Name_change;
    public static String UserPreferenceConfigTabItem_Name_group;
    public static String UserPreferenceConfigTabItem_night_time_limit;
    public static String UserPreferenceConfigTabItem_No_users_under_group;
    public static String UserPreferenceConfigTabItem_NUS_reconstruction;
    public static String UserPreferenceConfigTabItem_Param_AutoLock;
    public static String UserPreferenceConfigTabItem_Param_InitSTM;
    public static String UserPreferenceConfigTabItem_Param_SmartShim;
    public static String UserPreferenceConfigTabItem_Param_STM;
    public static String UserPreferenceConfigTabItem_SendData_Format;
    public static String UserPreferenceConfigTabItem_SendMail;
    public static String UserPreferenceConfigTabItem_TargetMail_Account;
    public static String UserPreferenceConfigTabItem_Use_DefaultShim_BeforeGShim;
    public static String UserPreferenceConfigTabItem_Use_SendMail;
    public static String UserPreferenceConfigTabItem_User_info;
    public static String UserPreferenceConfigTabItem_Warning;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String ClearDoneDialog_ClearAll;
    public static String ClearDoneDialog_ClearOwn;
    public static String ClearDoneDialog_Name_ClearDone;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String DayNightConfigTabItem_Day_Night;
    public static String DayNightConfigTabItem_Day_Night_Setting;
    public static String DayNightConfigTabItem_enable_day_night_mode;
    public static String DayNightConfigTabItem_exp_runing_change_in_idle;
    public static String DayNightConfigTabItem_Max_daytime_experiment;
    public static String DayNightConfigTabItem_Night_begins_at;
    public static String DayNightConfigTabItem_Night_end_at;
    public static String DayNightConfigTabItem_Perform_NigthTimeExp_during_idle_dayyime;
    public static String DayNightConfigTabItem_start_night_exp_during_daytime_idle_hours;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String ModifyPasswordDialog_Failed_get_user;
    public static String ModifyPasswordDialog_Failed_modify_pwd;
    public static String ModifyPasswordDialog_new_pwd;
    public static String ModifyPasswordDialog_new_pwd_cannot_empty;
    public static String ModifyPasswordDialog_old_pwd;
    public static String ModifyPasswordDialog_old_pwd_cannot_empty;
    public static String ModifyPasswordDialog_old_pwd_incorrect;
    public static String ModifyPasswordDialog_succeed_modify_pwd;
    public static String ModifyPasswordDialog_Title_modify_pwd;
    
    /**
     * This field shares its prefix with the group declared earlier. Placing it here changes
     * nothing about how it is loaded.
     */
    public static String IAutomationConstants_Error_Select_a_Item;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String RoleManagerConfig_Descrip;
    public static String RoleManagerConfig_Failed_del_role;
    public static String RoleManagerConfig_Failed_get_permis_info;
    public static String RoleManagerConfig_please_imput_letters_number;
    public static String RoleManagerConfig_Role_cannot_delete;
    public static String RoleManagerConfig_Role_manage;
    public static String RoleManagerConfig_RoleName;
    public static String RoleManagerConfig_Sure_delete_select_role_item;
    /**
     * These two fields belong with the UserManagerConfigTabItem fields declared earlier. Position
     * in the class is irrelevant to NLS.
     */
    public static String UserManagerConfigTabItem_Search;
    public static String UserManagerConfigTabItem_Reset;
    
    /**
     * These fields are filled like every other field here; the prefix carries no meaning for NLS.
     */
    public static String WebServerConfig_Host;
    public static String WebServerConfig_Port;
    public static String WebServerConfig_time_out;
    public static String WebServerConfig_web_server;
    
    /**
     * This key has no prefix and no underscore. NLS treats it like any other name, so the bundle
     * line must use exactly this name.
     */
    public static String AutomationNameAsSample;
    
    static {
        // This call runs once per class loader, during class initialization, before any caller can
        // read a field. The JVM's class-initialization lock makes the values assigned here visible
        // to every thread that later reads them. Any mismatches between keys and fields are
        // reported here while the remaining fields still load.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * A private constructor means no instance of the class can be created from outside it; all
     * access goes through the static fields.
     */
    private Messages() {
    }
}
