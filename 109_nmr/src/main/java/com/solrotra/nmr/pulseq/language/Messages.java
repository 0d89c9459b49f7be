/*
 * Holds the localized message texts for the pulse-sequence code as public static strings that
 * Eclipse NLS fills from a properties bundle when the class loads. Callers read a field such as
 * PulSeqUtil_Delay_Shorter_Than directly and usually bind arguments into it with NLS.bind, so
 * nothing has to be initialized by hand before use.
 */
package com.solrotra.nmr.pulseq.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file, resolved on the classpath from this package, with
	 * locale-specific variants picked by NLS.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.pulseq.language.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle exactly as spelled here, because NLS assigns
	 * values by reflecting on field names; renaming a field without renaming its key leaves that
	 * message unresolved.
	 */
	public static String PsShapeManager_Failed_Evaluate;
	public static String PulSeqConverter_Basic_Info_Invalid;
	public static String PulSeqConverter_Dec_Stage_Invalid;
	public static String PulSeqConverter_Stage_Value;
	public static String PulSeqConverter_Channel_Ocuppied;
	public static String PulSeqConverter_Failed_Add_Delay;
	public static String PulSeqConverter_Failed_Evaluate_If;
	public static String PulSeqConverter_Failed_Find_ComPulse;
	public static String PulSeqConverter_Failed_Find_DecInfo;
	public static String PulSeqConverter_Failed_Get_RecvNo;
	public static String PulSeqConverter_Failed_GetXmtrNo;
	public static String PulSeqConverter_Failed_Insert_Predelays;
	public static String PulSeqConverter_Handle_Timeslice_Exception;
	public static String PulSeqConverter_HoldOn_Attribute_invalid;
	public static String PulSeqConverter_HoldOn_Reset_Invalid;
	public static String PulSeqConverter_Invalid_Acquire_Phase;
	public static String PulSeqConverter_Invalid_Channel_Number;
	public static String PulSeqConverter_Invalid_Rf_Amplifier;
	public static String PulSeqConverter_Invalid_Rf_Channel;
	public static String PulSeqConverter_Preamp_Config_Wrong;
	public static String PulSeqConverter_Probe_Config_Invalid;
	public static String PulSeqUtil_ComPul_Shorter_Than;
	public static String PulSeqUtil_Deadtime_Shorter_Than;
	public static String PulSeqUtil_Delay_Shorter_Than;
	public static String PulSeqUtil_Failed_Evaluate;
	public static String PulSeqUtil_Failed_Evaluate_Expression;
	public static String PulSeqUtil_Failed_Find_Parameter;
	public static String PulSeqUtil_Failed_Find_Parameters;
	public static String PulSeqUtil_Gradient_Shorter_Than;
	public static String PulSeqUtil_HomoSpoil_Shorter_Than;
	public static String PulSeqUtil_Not_Array;
	public static String PulSeqUtil_Not_Valid;
	public static String PulSeqUtil_Or;
	public static String PulSeqUtil_Predelay_Shorter_Than;
	public static String PulSeqUtil_Pulse_Shorter_Than;
	public static String PulSeqUtil_Shaped_Pulse_Shorter_Than;
	public static String PulSeqUtil_Shim_Channel;
	public static String PulSeqUtil_Shim_Channel_Empty;
	public static String PulSeqUtil_Shim_Channel_Size;
	public static String PulSeqUtil_Shim_Shorter_Than;
	public static String PulSeqUtil_Shim_Value_Empty;
	public static String PulseSequence_CheckRf_Failed;
	public static String PulseSequence_and;
	public static String PulseSequence_can_not_use;
	public static String PulseSequence_failed_convert;
	public static String PulseSequence_failed_get_xmtr;
	public static String PulseSequence_load_failed;
	public static String PulseSequence_repreately;
	public static String PulseSequence_rf_repeated;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only as a holder of static message fields.
	 */
	private Messages() {
	}
}
