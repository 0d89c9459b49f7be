/*
 * Holds the localized text for the registration and license screens as public static strings,
 * filled once from a properties bundle when the class is first loaded.
 */
package com.solrotra.nmr.register.ui.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties resource; NLS picks the variant matching the default locale and
	 * falls back to the plain file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.register.ui.language.messages";
	
	/**
	 * Each field name must match a bundle key exactly, because NLS assigns values by field name;
	 * renaming one side alone leaves the field without its text.
	 */
	public static String CheckDate_changed;
	public static String LicenseError;
	public static String MarkInfo1;
	public static String MarkInfo2;
	public static String Install;
	public static String Register;
	public static String RegisterNoMatch;
	public static String RegistrtDone;
	public static String RegistShow_button;
	public static String RegistShow_expired;
	public static String ReRegister;
	public static String Tips1;
	public static String Tips2;
	public static String Delete;
	public static String Apply;
	
	public static String UnRegisteInWhiteList;
	public static String UnRegisteNotInWhiteList;
	public static String ChangeTimeTip;

	public static String ExpireInWhiteList;
	public static String ExpireNotInWhiteList;
	
	public static String UnExpire;
	
	public static String NeedPermission;
	
	public static String Host_ID;
	public static String Version;
	public static String InstallTip;
	public static String ApplyTip;
	
	public static String GetInfoError;
	public static String LocalInfomation;
	
	public static String LicenseInformation;
	public static String ActiveOrGet;
	public static String Name;
	public static String Registration;
	public static String Validity;
	public static String Expiration;
	public static String State;
	public static String OpenUrlError;
	public static String RegistrtNeedRoot;
	
	

	static {
		// Runs before any field is first read, so callers always see loaded values.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instances are made.
	 */
	private Messages() {
	}
}
