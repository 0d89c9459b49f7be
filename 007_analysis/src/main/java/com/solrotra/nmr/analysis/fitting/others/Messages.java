/*
 * Supplies the plug-in's localized UI texts through Eclipse NLS. The static initializer hands
 * BUNDLE_NAME and this class to NLS.initializeMessages, which fills each public static String
 * field with the value of the properties key that has exactly the same name. Fields are grouped by
 * the view, dialog, action or model class that shows them, and are read directly as static fields.
 */
package com.solrotra.nmr.analysis.fitting.others;

import org.eclipse.osgi.util.NLS;

/**
 * <pre>
 *  文件名：Messages.java
 *  <p>描述：多语言支持接口 java 类</p>
 *
 */
public class Messages extends NLS {
	/**
	 * NLS resolves this base name to messages properties files in the others package and picks the
	 * variant for the current locale; renaming a field also requires renaming its key in every
	 * variant.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.fitting.others.messages"; //$NON-NLS-1$

	// FitView
	public static String FitView_fitLabel;
	public static String FitView_peakButton;
	public static String FitView_integrationButton;
	public static String FitView_deleteAllButton;
	public static String FitView_exportButton;
	public static String FitView_saveButton;
	public static String FitView_exportToolTip;
	public static String FitView_saveTooltip;
	public static String FitView_zoomInOutButton;
	public static String FitView_fittingButton;
	public static String FitView_exitButton;
	public static String FitView_Msg_Missing_Para;
	public static String FitView_startSaveIntegrations;
	public static String FitView_startSavePeaks;
	public static String FitView_fileExist;
	public static String FitView_finishSavePeaks;
	public static String FitView_finishSaveIntegrations;
	public static String FitView_saveFinish;
	public static String FitView_exportFinish;
	/**
	 * Unlike its neighbours, this key has no FitView_ prefix, so the properties files must use
	 * exactly PeakExist.
	 */
	public static String PeakExist;
	public static String FitView_fittingFailedX;
	public static String FitView_getWksFailed;
	public static String FitView_getXValuesFiled;
	public static String FitView_getArrayParamFailed;
	public static String FitView_pickFirst;

	// DosySelectDialog
	public static String DosySelectDialog_title;
	public static String DosySelectDialog_selectShowStyleLabel;
	public static String DosySelectDialog_2dButton;
	public static String DosySelectDialog_normalButton;
	
	// FitDisplayDialog
	public static String FitDisplayDialog_title;
	public static String FitDisplayDialog_showIn;
	public static String FitDisplayDialog_showOut;

	// ClearArrayPeaksAction
	public static String ClearArrayPeaksAction_deleteArrayPeaksActionName;
	public static String ClearArrayPeaksAction_deleteFailed;
	public static String ClearArrayPeaksAction_findPeak;
	public static String ClearArrayPeaksAction_findPeak1;

	// ClearArrayIntegrationsAction
	public static String ClearArrayIntegrationsAction_deleteArrayIntegrationsActionName;
	public static String ClearArrayIntegrationsAction_deleteFailed;
	public static String ClearArrayIntegrationsAction_findIntegral;
	public static String ClearArrayIntegrationsAction_findIntegral1;
	
	//FitElement
	public static String FitElement_dataLost;
	
	//FitDataManager
	public static String FitDataManager_GetParaFailed;
	
	//FittingHandler
	public static String FittingHandler_support1DArray;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Prevents instantiation; all use is through the static fields.
	 */
	private Messages() {
	}
}
