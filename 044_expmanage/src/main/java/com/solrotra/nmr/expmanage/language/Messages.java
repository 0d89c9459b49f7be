/*
 * Holds the localized text for the experiment-management bundle as public static String fields.
 * When the class is first loaded, Eclipse NLS reads the properties resource named by BUNDLE_NAME
 * and assigns each field the value whose key equals the field's name. A field with no matching key
 * receives an NLS "missing message" placeholder instead of null. Callers read the fields directly,
 * for example Messages.GsEditer_Error_Failed_Open_GsEditer_View.
 */
package com.solrotra.nmr.expmanage.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties resource; NLS also looks for locale-suffixed variants of this
	 * name and falls back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.expmanage.language.messages"; //$NON-NLS-1$

	/**
	 * Only the static fields are used, so the constructor is private.
	 */
	private Messages() {
	}

	/**
	 * The fields are not final because NLS assigns them by reflection; renaming a field requires
	 * renaming its key in every properties file.
	 */
	public static String AcquiredFidHandler_log_readfidfailed;

	/**
	 * Text used by the acquisition manager for experiment start, finish and workspace refresh
	 * notices and for its error and warning messages.
	 */
	public static String ExpAcquManage_info_startexperiment;
	public static String ExpAcquManage_info_finisheexpriment;
	public static String ExpAcquManage_info_refresh_acquworkspace;
	public static String ExpAcquManage_error_currentscan_notfund;
	public static String ExpAcquManage_error_nmrfilepath_notseperated;
	public static String ExpAcquManage_Error_nmrfile_notexist;
	public static String ExpAcquManage_Warn_noregular_acqexp;

	/**
	 * Error, warning and status text for the experiment commands, covering submit, cancel, auto
	 * gain, saving and reading parameters and pulse sequences.
	 */
	public static String ExpCommand_CanNot_Find_SWTXT;
	public static String ExpCommand_Faile_Param;
	public static String ExpCommand_Error_NoSpace;
	public static String ExpCommand_Error_Failed_Submit_Experiment;
	public static String ExpCommand_Error_Failed_Cancel_Exp;
	public static String ExpCommand_Error_Failed_AutoGain_Exp;

	public static String ExpCommand_Error_Failed_Save_Params;
	public static String ExpCommand_Error_Failed_Save_PulseSeq;
	public static String ExpCommand_Command_Valid__Idle;
	public static String ExpCommand_start_from;
	public static String ExpCommand_Command_Valid__Idle_Acquiring;
	public static String ExpCommand_invalid_cs;
	public static String ExpCommand_msg_warning;
	public static String ExpCommand_Warn_OverWrite_Fid;
	public static String ExpCommand_fid_not_acquired;
	public static String ExpCommand_NmrFile_Not_Exist;
	public static String ExpCommand_arraymode_invalid;
	public static String ExpCommand_Failed_Calculate_ShiftPoint;
	public static String ExpCommand_Failed_Get_Params;
	public static String ExpCommand_Failed_Save_Process_Active_Params;
	public static String ExpCommand_Failed_Save_Acqu_Status_Params;
	public static String ExpCommand_Failed_Save_Params;
	public static String ExpCommand_Failed_Save_Process_Status_Params;
	public static String ExpCommand_Failed_Calculate_Single_Params;
	public static String ExpCommand_Failed_Read_PulseSeq;
	public static String ExpCommand_Failed_Convert_PulseSeq;
	public static String ExpCommand_Failed_Reconstruct_Fid_Path;
	public static String ExpCommand_No_Active_Workspace;
	public static String ExpCommand_Unequal_Params;
	public static String ExpCommand_Exit_Spectrum_Status;

	public static String ExpCommand_error_readWorkspace_failed;
	public static String ExpCommand_error_readPSText_failed;
	public static String ExpCommand_error_workspaceDoesNotContainsParam;
	public static String ExpCommand_error_workspaceDoesNotContain2DParam;
	public static String ExpCommand_error_parseAcquOrProcParams_failed;
	public static String ExpCommand_error_readAcquParams_failed;
	public static String ExpCommand_error_experimentHasAlreadySubmitted;
	public static String ExpCommand_error_experiment_array_shouldBeEmpty;
	public static String ExpCommand_error_cancelAllExp_failed;
	public static String ExpCommand_failed_pulsesequence;
	public static String ExpCommand_failed_load_pulsesequence;
	public static String ExpCommand_failed_get_fid;
	public static String ExpCommand_failed_find_param;

	/**
	 * Text for the experiment queue view, such as path, type, status, sequence, estimate and
	 * submit time.
	 */
	public static String ExpDequeView_path;
	public static String ExpDequeView_exptype;
	public static String ExpDequeView_status;
	public static String ExpDequeView_no;
	public static String ExpDequeView_title_expdeque;
	public static String ExpDequeView_sequence;
	public static String ExpDequeView_estimate;
	public static String ExpDequeView_submittime;

	public static String ExpResidualStatus_text_residual;
	public static String ExpDequeStatus_init_expriment;

	public static String ExpScanStatus_scan;

	/**
	 * Error text for opening the GsEditer view; ExpEditerCommand.gsedit logs this key.
	 */
	public static String GsEditer_Error_Failed_Open_GsEditer_View;

	/**
	 * Labels, tooltips and errors for the GsEditView dialog.
	 */
	public static String GsEditView_Error_Failed_Send_Cycle_Exp_Params;
	public static String GsEditView_Label_GsEditer;
	public static String GsEditView_OK_Btn_Apply;
	public static String GsEditView_Exit_Btn_Tooltips;
	public static String GsEditView_Stop_Btn_Tooltips;
	public static String GsEditView_Error_Failed_Stop_Gs_Exp;

	/**
	 * A colon kept as a localized string, since its form can differ by language.
	 */
	public static String Colon;

	/**
	 * Text for the queue's context actions: delete, delete all, move up or down, take priority,
	 * and their failure messages.
	 */
	public static String MyActionGroup_Delete;
	public static String MyActionGroup_Delete_All;
	public static String MyActionGroup_Up;
	public static String MyActionGroup_Down;
	public static String MyActionGroup_Take_Priority;
	public static String MyActionGroup_Failed_moveOrDel_Exp;
	public static String MyActionGroup_Failed_cancelExps;

	public static String GetLicenseError;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
