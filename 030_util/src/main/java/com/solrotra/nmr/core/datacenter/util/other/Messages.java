/*
 * Message holder for NLS. Its static initializer fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching keys to field names. Callers read the fields
 * directly or fill their placeholders through NLS.bind. The private constructor blocks
 * instantiation.
 */
package com.solrotra.nmr.core.datacenter.util.other;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.core.datacenter.util.other.messages";

	/**
	 * ParaJSListener binds this with the parameter name when a rule returns null or false.
	 */
	public static String RuleFailed;

	/**
	 * Bound with the parameter name when a trigger returns null or false.
	 */
	public static String TriggerFailed;

	public static String AddActiveParaFailed;

	public static String AddStatusParaFailed;

	public static String ParaJSListener_LengthError;

	/**
	 * Bound with two arguments, the parameter name and the list of allowed enum items.
	 */
	public static String ParaJSListener_SetValueFailed;

	public static String ParameterTrigger_CannotBothSineCos;

	public static String ParameterTrigger_cannotFindParamSet;

	public static String ParameterTrigger_lackofParam;

	public static String ParameterTrigger_lackofCurParam;

	public static String ParameterTrigger_lackofSomeParams;

	public static String ParameterTrigger_valueIsNull;

	public static String ParameterTrigger_valueTypeError;
	public static String ParameterTrigger_npExceed4000;
	public static String ParameterTrigger_npExceedMax;
	public static String ParameterTrigger_npExceedMin;
	
	public static String PyCommonCmd_GetParaFailed;

	public static String PyCommonCmd_NoActiveWs;

	public static String PyCommonCmd_ReadWsFailed;

	public static String PyCommonCmd_SetWsFirst;

	public static String PyCommonCmd_SetWsFirst2;

	/**
	 * Logged as it stands, with no arguments, once a samplingrate change passes its rules and
	 * triggers.
	 */
	public static String ParaJSListener_SamplingRateChanged;
	
	public static String ParaJSListener_NusptChanged;

	public static String ParameterTrigger_Param_Updated;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
