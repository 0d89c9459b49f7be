/*
 * Holds localized text for the NUS dialogs: the static block has NLS fill each public static field
 * from the bundle entry with the same key.
 */
package com.solrotra.nmr.process.nus.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS also looks up locale-specific variants of it.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.nus.language.messages";
	public static String NusDialog_Title;
	public static String NusDialog_Sampling_Rate;
	public static String NusDialog_Sampling_Points;
	public static String NusDialog_Generate;
	public static String NusDialog_Display;
	public static String NusDialog_Apply;
	public static String NusDialog_Cancel;
	public static String DisplayDialog_Title;
	public static String DisplayDialog_Small;
	public static String DisplayDialog_Medium;
	public static String DisplayDialog_Large;
	public static String DisplayDialog_Size;
	public static String NusParamsGenerated;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private, so the class is only used through its static fields.
	 */
	private Messages() {}
}
