/*
 * Holds the localized UI strings of the multiplet analysis module as public static fields. The
 * static block has NLS.initializeMessages load the message bundle and assign each field from the
 * key with the same name. Renaming a field therefore means renaming its key in the bundle too. The
 * private constructor keeps the class from being instantiated, so it is used only through its
 * static fields.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Fully qualified bundle base name; its last segment, messages, names the properties files in
	 * this package. The NON-NLS marker tells Eclipse tooling not to flag the literal as
	 * untranslated text.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.multiplets.others.messages";//$NON-NLS-1$

	/**
	 * Keys with the MultipletAnalysisUI_ prefix, each matched by its exact field name in the
	 * bundle.
	 */
	public static String MultipletAnalysisUI_id;

	public static String MultipletAnalysisUI_areaAnalysis;

	public static String MultipletAnalysisUI_autoAnalysis;

	public static String MultipletAnalysisUI_coupleMultiplet;

	public static String MultipletAnalysisUI_addPeakToMultiplet;

	public static String MultipletAnalysisUI_deletePeakFromMultiplet;

	public static String MultipletAnalysisUI_sortAndGetNuclide;

	public static String MultipletAnalysisUI_delete;

	public static String MultipletAnalysisUI_deleteAll;

	public static String MultipletAnalysisUI_MultipletAttributionUI;

	public static String MultipletAnalysisUI_DrawStructure;

	public static String MultipletAnalysisUI_EditStructure;

	public static String MultipletAnalysisUI_zoomMode;

	public static String MultipletAnalysisUI_message_noSelected;

	public static String MultipletAnalysisUI_message_noMultiplets;

	public static String MultipletAnalysisUI_message_noPeakSelected;

	public static String MultipletAnalysisUI_message_noMultipletInCurrentArea;

	/**
	 * Keys with the MultipletTable_ prefix, loaded the same way as every other field here.
	 */
	public static String MultipletTable_title;

	public static String MultipletTable_index;

	public static String MultipletTable_displacement;

	public static String MultipletTable_range;

	public static String MultipletTable_nuclide;

	public static String MultipletTable_integration;

	public static String MultipletTable_kind;

	public static String MultipletTable_couplingConstant;

	public static String MultipletTable_classifiedGroup;

	public static String MultipletTable_connectedAtom;
	
	/**
	 * These context menu entries are declared without blank lines between them but are loaded like
	 * all the others; each still needs its own key in the bundle.
	 */
	public static String MultipletTable_ContextMenu_AskAI;
	public static String MultipletTable_ContextMenu_PredictStructure;
	public static String MultipletTable_ContextMenu_English;
	public static String MultipletTable_ContextMenu_Chinese;
	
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

	public static String MultipletParameter_title;

	public static String MultipletParameter_editButton;

	public static String MultipletParameter_applyButton;

	public static String enterZoom;

	public static String exitZoom;

	public static String DeleteMultipletsAction_name;

	public static String ClearMultipletsAction_name;

	public static String ConnectSelectedAtomAction_name;

	public static String DisconnectSelectedAtomAction_name;

	public static String ShowStructure;

	public static String HideStructure;

	/**
	 * MultipletAttributionUtil shows MultipletAttribution_NoAtom and
	 * MultipletAttribution_NoSelectedAtom as warnings through NmrDPLog.doubleProWarn when linking
	 * a multiplet to an atom cannot proceed.
	 */
	public static String MultipletAttribution_NoAtom;

	public static String MultipletAttribution_NoSelectedAtom;

	public static String MultipletAttribution_NoConnectedAtom;

	public static String FittingCurve_NoFittingCurve;

	public static String FittingCurve_NoSelectedFittingCurve;

	public static String FittingCurve_AddFittingCurve;

	public static String FittingCurve_DeleteSelectedFittingCurve;

	public static String FittingCurve_DeleteAllFittingCurve;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
