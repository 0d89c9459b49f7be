/*
 * Holds the translated texts for the sample dialogs, handlers and status messages. Loading the
 * class makes NLS read the messages bundle and copy each key's value into the public static field
 * of the same name, so a field and its key must match exactly. A field with no key gets a
 * placeholder text from NLS. Callers read the fields directly, as plain strings or as NLS.bind
 * patterns.
 */
package com.solrotra.nmr.instrument.sample.language;

import org.eclipse.osgi.util.NLS;

/**
 * 消息类
 */
public class Messages extends NLS {
	/**
	 * Bundle base name; NLS adds the locale suffix and the .properties extension when looking it
	 * up.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.sample.language.messages"; //$NON-NLS-1$
	public static String SampleDialog_inject;
	public static String SampleDialog_message_notnull;
	public static String SampleDialog_sample;
	public static String SampleDialog_solvent;
	public static String SampleHandler_error_eject_failed;
	public static String SampleHandler_error_inject_failed;
	public static String SampleManager_Error_AutoSample_BeUsed;
	public static String SampleManager_Error_AutoSample_Is_Not_Available;
	public static String SampleManager_Error_Failed_Initialize_AutoSample_TryAgain_WhenIdle;
	public static String SampleManager_Error_Inject_TryAgain_WhenIdle;
	public static String SampleManager_Error_Not_Eject_TryAgain_WhenIdle;
	public static String SampleManager_Error_Operation_IsInvalid_CurrSysStatus;
	public static String SampleManager_Error_SampleHolder_IsInvalid_CurrSysStatus;
	public static String SampleStatus_error_dispose;
	public static String SampleStatus_error_TryAgainAfterStopSpin;
	public static String SampleStatus_error_TryAgainAfterStopTemp;
	public static String SampleStatusConst_Eject;
	public static String SampleStatusConst_Inject;
	public static String SampleStatusConst_sample_in;
	public static String SampleStatusConst_sample_out;
	public static String SampleStatusConst_sample_status;
	public static String Symbol_Colon;
	public static String UpdateSolventDialog_Prompt;
	public static String UpdateSolventDialog_Yes;
	public static String UpdateSolventDialog_No;
	public static String UpdateSolventDialog_Cancel;
	public static String UpdateSolventDialog_Message;
	static {
		// 初始化资源
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
