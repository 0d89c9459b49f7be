/*
 * Holds localized strings that NLS fills from the messages properties bundle when the class loads,
 * setting each public static field from the key with the same name. RegistLicense uses seven of
 * them, plus StateError, for its state codes.
 */
package com.solrotra.nmr.register.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.register.language.messages";
	public static String UnRegisteInWhiteList;
	public static String UnRegisteNotInWhiteList;
	public static String ChangeTimeTip;
	public static String ExpireInWhiteList;
	public static String ExpireNotInWhiteList;
	public static String UnExpire;
	public static String NeedPermission;
	public static String Invalid;
	public static String TimeChange;
	public static String Unregistered;
	public static String Expired;
	public static String Normal;
	public static String Error;
	public static String StateError;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
