/*
 * Holds the localized strings shown by the reference view and the solvent dialog. The static
 * initializer hands the bundle name and this class to NLS, which fills each public static String
 * field from the properties entry whose key equals the field's name.
 */
package com.solrotra.nmr.analysis.reference.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the classpath. Renaming the package or the
	 * properties file means changing this string as well.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.analysis.reference.others.messages"; //$NON-NLS-1$
	/**
	 * Field names double as bundle keys, so renaming a field without renaming its key breaks that
	 * message.
	 */
	public static String AutoCalibrateProcess_autoCalibrateFailed2;
	public static String AutoCalibrateProcess_autoCalibrateFailed1;
	public static String AutoCalibrateProcess_autoCalibrateFailed;
	public static String AutoCalibrateProcess_corrCalibrateFailed;
	public static String JsCalibrationCommand_noActiveWks;
	public static String ManualCalibrateProcess_manualCalibrateD1Failed;
	public static String ManualCalibrateProcess_manualCalibrateD2Failed;
	public static String ReferenceView_newShiftLabel;
	public static String ReferenceView_NoPara;
	public static String ReferenceView_referGroup;
	public static String ReferenceView_JumpToPeak;
	public static String ReferenceView_askEnterCorrectValue;
	public static String ReferenceView_invalidOldRef;
	public static String ReferenceView_oldShiftLabel;
	public static String ReferenceView_exitButton;
	public static String ReferenceView_okButton;
	public static String ManualCalibrateProcess_ManualFailed;
	public static String SelectSolventDialog_RealSol;
	public static String SelectSolventDialog_LockSol;
	public static String SelectSolventDialog_SelectSol;
	public static String enterZoom;
	public static String exitZoom;
	public static String SelectSolventDialog_ValueFailed;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is only a holder of static fields and is never instantiated.
	 */
	private Messages() {
	}
}
