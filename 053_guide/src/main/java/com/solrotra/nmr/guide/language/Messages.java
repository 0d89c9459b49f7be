/*
 * Holds the plug-in's localized UI strings as public static fields. Eclipse NLS fills them once,
 * when the class is first loaded, from the messages bundle in this package. The handlers, the
 * label tables in ExtensionConstances and the guide views read these fields directly.
 */
package com.solrotra.nmr.guide.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS resolves it to messages.properties in this package, plus any
	 * locale-specific variant of that file, through the class loader of Messages.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.guide.language.messages"; //$NON-NLS-1$
	/**
	 * Each field name must equal a key in the bundle. NLS reports a mismatch instead of failing,
	 * and a field with no matching key gets a placeholder text rather than null.
	 */
	public static String DataProcessGuideView_Information;
	public static String DataProcessGuideView_OpenData;
	public static String ExpGuideView_Eject;
	public static String ExpGuideView_Inject;
	public static String ExtensionConstances_Axis;
	public static String ExtensionConstances_BC;
	public static String ExtensionConstances_FT;
	public static String ExtensionConstances_ImportData;
	public static String ExtensionConstances_Integration;
	public static String ExtensionConstances_Lock;
	public static String ExtensionConstances_MultipleSpec;
	public static String ExtensionConstances_NewExp;
	public static String ExtensionConstances_OpenData;
	public static String ExtensionConstances_PhaseCorr;
	public static String ExtensionConstances_Plot;
	public static String ExtensionConstances_PP;
	public static String ExtensionConstances_Sample;
	public static String ExtensionConstances_SetPara;
	public static String ExtensionConstances_Shim;
	public static String ExtensionConstances_Start;
	public static String ExtensionConstances_SetSpecCenter;
	public static String ExtensionConstances_Tune;
	public static String ExtensionConstances_STM;
	public static String ExtensionConstances_Smart_Shim;
	public static String ExtensionConstances_Preparation;
	public static String ExtensionConstances_Axis_Op;
	public static String ExtensionConstances_Solvent_Suppression;

	public static String ShowDpViewHandler_DPView;
	public static String ShowExpViewHandler_ExpView;
	public static String ShowNoDViewHandler_NoDView;
	public static String NoDView_MODE1;
	public static String NoDView_MODE2;
	public static String NoDView_NOACTIVEWS;
	public static String NoDView_NOPEAKLIST;
	public static String NoDView_Single_Solvent_Suppre;
	public static String NoDView_Multi_Solvent_Suppre;



	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class is only a holder of static strings and is never instantiated.
	 */
	private Messages() {
	}
}
