/*
 * Holds the localized user-interface strings for the peak tools as public static fields. When the
 * class is first loaded, the static block asks Eclipse NLS to read the properties bundle named by
 * BUNDLE_NAME and assign each entry to the field whose name equals its key. Callers then just read
 * fields such as Messages.PickPeakAction_name. The fields are plain mutable statics, filled in
 * once during class initialization.
 */
package com.solrotra.nmr.analysis.peak.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file in this package; NLS resolves it to messages.properties
	 * plus any locale-specific variants of that file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.peak.others.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly; renaming a field without its key
	 * leaves it holding NLS's missing-message text instead of the translation.
	 */
	public static String ClearPeaksAction_name;
	public static String DeletePeakAction_messageDialog_message_askSelect;
	public static String DeletePeakAction_name;
	public static String DeletePeakAction_messageDialog_title_tooltip;
	public static String DeletePeaksAction_name;
	public static String ExportTextPeakListAction_name;
	public static String ExportTextPeakListAction_Meg_File_Exist;
	public static String PeakListPage_absIntensity;
	public static String PeakListPage_createTime;
	public static String PeakListPage_freqPpm;
	public static String PeakListPage_freqHz;
	public static String PeakListPage_operator;
	public static String PeakListPage_path;
	public static String PeakListPage_peakNo;
	public static String PeakListPage_ratio;
	public static String PeakListPage_specNo;
	public static String PeakPreferencePage_PeakLabelDigits;
	public static String PickNegativePeakAction_name;
	public static String PickPeakAction_name;
	public static String PickPeakUI_applyToAll;
	public static String PickPeakUI_delete;
	public static String PickPeakUI_deleteAll;
	public static String PickPeakUI_AreaSeek;
	public static String PickPeakUI_id;
	public static String PickPeakUI_manual;
	public static String PickPeakUI_set;
	public static String PickPeakUI_message_noSelected;
	public static String PickPeakUI_message_noPeaks;
	public static String PickPeakUI_RangePick;
	public static String PickPeakUI_thres;
	public static String PickPeakUtil_failed;
	public static String PickPositivePeakAction_name;
	public static String PickPosNegPeak;
	public static String PickPositivePeak;
	public static String PickNegativePeak;
	public static String Parameters;
	public static String Values;
	public static String NoiseFactor;
	public static String PickPeakOption;
	public static String PPDialog_Apply;
	public static String PPDialog_applyToolTip;
	public static String PPDialog_display;
	public static String PPDialog_Exit;
	public static String PPDialog_exitToolTip;
	public static String PPDialog_full;
	public static String PPDialog_manual;
	public static String PPDialog_reset;
	public static String PPDialog_resetToolTip;
	public static String PPDialog_startManual;
	public static String PPDialog_title;
	public static String PPDialog2D_uselevel;
	public static String SelectPeaksAction_name;
	public static String SelectPeaksAction_name1;
	public static String ShowHzAction_switch;
	public static String enterZoom;
	public static String exitZoom;
	public static String copy;
	public static String Warning;
	public static String SSEXPWIZARD_SSEXP;
	public static String SSEXPWIZARD_Promt;
	public static String SSEXPWIZARD_Next;
	public static String PickPeakUI_NEWEXP;
	public static String PickPeakUI_EnsureSinglePeak;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
	/**
	 * Declared after the static block but still filled by it, since fields without initializers
	 * are not reassigned after class initialization runs.
	 */
	public static String PyPeakCmd_peakInfo; 
	public static String PyPeakCmd_peakInfo2D;
}
