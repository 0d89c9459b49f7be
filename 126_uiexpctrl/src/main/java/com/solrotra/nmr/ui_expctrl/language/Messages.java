/*
 * Holds localized text in static String fields, which Eclipse NLS fills from the messages bundle
 * when the class is first loaded.
 */
package com.solrotra.nmr.ui_expctrl.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
	private static final String BUNDLE_NAME = "com.solrotra.nmr.ui_expctrl.language.messages";
	
	public static String ParseStringPkg_Or;
	public static String ParseStringPkg_ShimValue;
	public static String ParseStringPkg_Not_Valid_CurrStatus;
	public static String ParseStringPkg_Send_ShimValue_ToUI;
	public static String ParseStringPkg_Command_Auto;
	public static String ParseStringPkg_ExpMode;
	
	
	
	
	static {
		// Each public static String field is filled from the bundle key with the same name, so a
		// field and its key must be renamed together.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}
}
