/*
 * Holds the user-visible texts of the exponential fitting module as public static String fields.
 * The Eclipse NLS loader fills them from the properties bundle named by BUNDLE_NAME. Other classes
 * read a field directly, for example FitElement passes Fitting_DataTooLittle to its log call. Each
 * field name must therefore match a key in the bundle. The static block runs once, when the class
 * is first used, so every field is filled before any code reads it.
 */
package com.solrotra.nmr.analysis.exponentialfitting.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, given as a package path. NLS looks up locale variants of
	 * the messages file from this name, so moving the package means moving the property files with
	 * it.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.exponentialfitting.language.messages"; //$NON-NLS-1$ 

	/**
	 * 导航栏按钮
	 */
	public static String FittingNavigatorBtn_peakPicking;
	public static String FittingNavigatorBtn_fitting;
	public static String FittingNavigatorBtn_report;
	/**
	 * 导航栏
	 */
	public static String ExponentialFittingHandler_support1DArray;
	public static String FittingNavigator_title;
	/**
	 * Multiplet Toolbar
	 */
	public static String MultipletToolbar_autoAnalysis;
	public static String MultipletToolbar_manulAnalysis;
	public static String MultipletToolbar_multipletManager;
	public static String MultipletToolbar_coupleMultiplet;
	public static String MultipletToolbar_addPeakToMultiplet;
	public static String MultipletToolbar_deletePeakFromMultiplet;
	public static String MultipletToolbar_deleteSelectedMultiplet;
	public static String MultipletToolbar_deleteAllMultiplet;
	public static String MultipletToolbar_fitMultiplet;
	public static String MultipletToolbar_deletefittingCurve;
	public static String MultipletToolbar_deleteAllFittingCurve;
	public static String MultipletToolbar_applyToAll;
	/**
	 * Epsilon Toolbar
	 */
	public static String Toolbar_peakEpsilon;
	
	/**
	 * MultipletManager
	 */
	public static String MultipletManager_title;
	public static String MultipletManager_index;
	public static String MultipletManager_kind;
	public static String MultipletManager_displacement;
	public static String MultipletManager_couplingConstant;
	public static String MultipletManager_totalNuclide;
	public static String MultipletManager_nuclide;
	public static String MultipletManager_integration;
	public static String MultipletManager_range;
	public static String MultipletManager_rangeFrom;
	public static String MultipletManager_rangeTo;

	/**
	 * PeakToolbar
	 */
	public static String PeakToolbar_thresPick;
	public static String PeakToolbar_manuPick;
	public static String PeakToolbar_areaMaxPick;
	public static String PeakToolbar_rangePick;
	public static String PeakToolbar_rangePickAndFit;
	public static String PeakToolbar_delete;
	public static String PeakToolbar_deleteAll;
	public static String PeakToolbar_applyToAll;
	
	/**
	 * PickPeak
	 */
	public static String PickPeak_NoSelected;
	public static String PickPeak_NoPeak;
	
	/**
	 * ContextMenu
	 */
	public static String ContextMenu_PickPeak;
	public static String ContextMenu_PickPositivePeak;
	public static String ContextMenu_PickNegativePeak;

	/**
	 * Fitting
	 */
	public static String Fitting_DataTooLittle;
	public static String Fitting_NoYForFitting;
	/**
	 * These four texts are logged by FitElement.performFit when the DOSY acquisition parameter
	 * set, or its gtime, diffdelay or gstab value, cannot be read.
	 */
	public static String Fitting_GetDosyParamSetFail;
	public static String Fitting_GetDosyParamGTimeFail;
	public static String Fitting_GetDosyParamDiffDelayFail;
	public static String Fitting_GetDosyParamGStabFail;
	public static String Fitting_SelectDosyDisplayMode;
	public static String Fitting_ExponentialCurve;
	public static String Fitting_Pseudo2DSpec;
	public static String Fitting_DisplayMode;
	public static String Fitting_NoPeakToFit;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class a holder of static fields, so it is never
	 * instantiated.
	 */
	private Messages() {
	}
}
