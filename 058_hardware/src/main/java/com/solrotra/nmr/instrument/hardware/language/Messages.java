/*
 * Holds the localized UI strings for the firmware update screens, loaded once when the class
 * initializes.
 */
package com.solrotra.nmr.instrument.hardware.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS.initializeMessages in the static block reads it and
	 * assigns each value to the public static field whose name equals the key, so renaming a field
	 * requires renaming its key.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.instrument.hardware.language.messages"; //$NON-NLS-1$

	public static String Button_Browse;
	public static String Button_Version;
	public static String Button_GetVersion;
	public static String Button_GetAllVersion;
	public static String Button_Upgrade;
	public static String Button_Cannel;

	public static String Dialog_Name_Burning;
	public static String Dialog_Name_BinFile;
	public static String Dialog_Name_Error;
	public static String Dialog_Name_Prompt;
	public static String Dialog_Progess_Upgrading;

	public static String Error_Select_Hardware_First;
	public static String Error_Select_BinFile_First;
	public static String Infor_Upgrade_successful;
	public static String Error_Communicate_timeout;
	public static String Error_PENDING;
	public static String Error_Check_binFile;
	public static String Error_Cannot_Send_GetVersion;
	public static String Error_Cannot_send_Upgrade;
	public static String Error_BinFile_NotExist;

	public static String Label_TargetFW;
	public static String Label_BinFileAddr;
	public static String Error_Operation_IsInvalid_CurrSysStatus;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; the strings are read as static fields.
	 */
	private Messages() {
	}
}
