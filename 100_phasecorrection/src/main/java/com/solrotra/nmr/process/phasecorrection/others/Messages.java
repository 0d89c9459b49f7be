/*
 * Holds the localized texts of the phase correction UI as static strings. NLS fills each field at
 * class load from the matching key in the bundle named below, and the private constructor prevents
 * instances.
 */
package com.solrotra.nmr.process.phasecorrection.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each key in it must match a field name below for that
	 * field to be set.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.phasecorrection.others.messages";//$NON-NLS-1$

	public static String AddPeakAction2D_addPeakActionName;

	public static String RemoveAllPeaksAction2D_name;

	public static String RemovePeakAction2D_name;

	public static String SetPivotAction_name;

	public static String PeakPivotInfoFigure_col;

	public static String PeakPivotInfoFigure_row;
	
	public static String phaseCorrection;
	
	public static String PhaseCorrectionUI_add180;

	public static String PhaseCorrectionUI_add90;

	public static String PhaseCorrectionUI_incDecMS;

	public static String PhaseCorrectionUI_noPeaks;

	public static String PhaseCorrectionUI_one;

	public static String PhaseCorrectionUI_reset;

	public static String PhaseCorrectionUI_sub90;

	public static String PhaseCorrectionUI_warn;

	public static String PhaseCorrectionUI_zero;
	
	public static String PhaseCorrectionUI_colCorrect;
	
	public static String PhaseCorrectionUI_rowCorrect;
	
	public static String PhaseCorrectionUI2D_NotPhasedF1;
	
	public static String notPhasedSpec;
	
	public static String processFailed;
	
	public static String noActiveWs;
	
	public static String aphSupportDimension;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
