/*
 * Holds the localized strings for this package. The static initializer has NLS fill each public
 * static String field from the messages bundle entry whose key matches the field name.
 */
package com.solrotra.nmr.analysis.util.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.util.others.messages"; //$NON-NLS-1$
	/**
	 * Callers bind FormatError with a call signature and valueRange with the minimum and maximum
	 * power.
	 */
	public static String JsAttValueCommand_FormatError;
	public static String JsAttValueCommand_title;
	public static String JsAttValueCommand_valueRange;
	public static String SetCenterFrqTool_baseFreqLabel;
	public static String SetCenterFrqTool_freqOffsetLabel;
	public static String SetCenterFrqTool_getParaFailed;
	public static String SetCenterFrqTool_messageDialog_message;
	public static String SetCenterFrqTool_messageDialog_title;
	public static String SetCenterFrqTool_setSpecCenterFailed;
	public static String SetCenterFrqTool_shellTitle;
	public static String SetSpecWidthDialog_newObserveFreqLabel;
	public static String SetSpecWidthDialog_newSpecWidthLabel;
	public static String SetSpecWidthDialog_newFrqOffsetLabel;
	public static String SetSpecWidthDialog_title;
	public static String SetSpecWidthHandler_isFid;
	public static String SetSpecWidthHandler_setSpecWidthFailed;
	public static String SetSpecWidthHandler_setSpecWidthFailed1;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
