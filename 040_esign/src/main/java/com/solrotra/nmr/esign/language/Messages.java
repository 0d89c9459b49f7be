/*
 * Exposes the localized texts used by the e-signature dialogs and command as public static fields.
 * NLS fills each field from the bundle key of the same name when the class first loads.
 */
package com.solrotra.nmr.esign.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solrotra.nmr.esign.language.messages";

	public static String EsignDialog_esign_title;
	public static String EsignLoginDialog_title;
	public static String EsignLoginDialog_usernam;
	public static String EsignLoginDialog_password;
	public static String EsignDialog_comment;
	public static String EsignDialog_Select_signmean;
	public static String EsignLoginDialog_enterNewPassword;
	public static String incorrectPassword;
	public static String EsignCommand_Error_no_active_ws;
	public static String EsignCommand_Error_notfind_user_info;
	public static String EsignCommand_Error_user_no_signmean;
	public static String EsignDialog_Error_comment_invalid;
	public static String EsignDialog_Error_signmean_invalid;

	/**
	 * Private so the class is never instantiated; callers read the static fields directly.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
